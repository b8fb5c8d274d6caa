/*
 * Drill link that opens the migration wizard at a chosen phase. setArgs stores a project name,
 * connection id, connection name and phase. performDrill then finds the project node by its short
 * label and loads the captured connection when the id is usable. It builds an IDE context whose
 * node and action command depend on the phase, and hands that context to a QMLauncher. setArgs
 * must run before performDrill, because the phase is dereferenced without a null check.
 */
package oracle.dbtools.migration.workbench.core;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.workbench.core.navigator.CapturedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorArb;
import oracle.dbtools.migration.workbench.core.navigator.nodes.ConvertedModelsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.raptor.controls.grid.IDrillLink;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

public class WizardDrillLink implements IDrillLink
{
  String _projectname;
  String _connid;
  String _connName;
  String _phase;

  public WizardDrillLink()
  {
  }

  /**
   * Arguments are positional: 0 is the project label, 1 the repository connection id as decimal
   * text, 2 the connection display name and 3 the phase keyword. An array with fewer than four
   * elements throws ArrayIndexOutOfBoundsException.
   */
  public void setArgs(String[] args)
  {
    _projectname = args[0];
    _connid = args[1];
    _connName = args[2];
    _phase = args[3];
  }

  public void setConnName(String newName)
  { }

  public void performDrill()
  {
    Iterator projects = MigrationProjectsFolderNode.getInstance().getChildren();

    MigrationProjectNode targetProject = null;
    // Stops at the first project whose short label equals the stored name exactly, case included.
    while (projects.hasNext()) {
      targetProject = (MigrationProjectNode)projects.next();
      if (targetProject.getShortLabel().equals(this._projectname)) {
        targetProject.getObject();
        targetProject.getURL();
        break;
      }
    }

    Context context = null;
    QMLauncher qml = null;

    qml = new QMLauncher();

    DBObject dbobject = new DBObject(targetProject);

    String CAPTURE_COMMAND_NAME = MigrationProjectNavigatorArb.getString("NEW_CAPTURE_CMD");
    String CONVERTED_COMMAND_NAME = MigrationProjectNavigatorArb.getString("CONVERTED_PAGE");
    String GENERATED_COMMAND_NAME = MigrationProjectNavigatorArb.getString("GENERATE_PAGE");
    String DATAMOVE_COMMAND_NAME = MigrationProjectNavigatorArb.getString("DATAMOVE_PAGE");

    MdConnection mdConn = null;

    DBObjectId id = null;

    // Null, blank and "0" all mean no captured connection, so id and mdConn stay null. A
    // non-numeric id makes parseLong throw NumberFormatException. Lookup failures are only printed
    // and also leave mdConn null.
    if ((this._connid != null) && (!this._connid.trim().equals("")) && (!this._connid.trim().equals("0"))) {
      Long id_long = Long.valueOf(Long.parseLong(this._connid));
      id = new DBObjectId(id_long.longValue());
      try {
        mdConn = MdConnection.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), id);
      } catch (PersistenceException localPersistenceException) {
        localPersistenceException.printStackTrace();
      } catch (NoSuchObjectException localNoSuchObjectException) {
        localNoSuchObjectException.printStackTrace();
      }
    }

    // Phase keywords compare case-insensitively. Each branch stores the phase's node and its
    // DBObject in the context and adds an ActionEvent of type 1001 (ACTION_PERFORMED) whose
    // command string picks the wizard page. Any other phase leaves context null.
    if (this._phase.equalsIgnoreCase("capture")) {
      context = new Context(targetProject);
      context.setProperty("ObjectAction.DBOBJECT", dbobject);
      context.setProperty("Context.EVENT", new ActionEvent(this, 1001, CAPTURE_COMMAND_NAME));
    }
    else if (this._phase.equalsIgnoreCase("convert")) {
      CapturedConnectionNode connNode = new CapturedConnectionNode(this._connName, this._connName, mdConn);
      dbobject = new DBObject(connNode);

      context = new Context(connNode);
      context.setProperty("ObjectAction.DBOBJECT", dbobject);
      context.setProperty("Context.EVENT", new ActionEvent(this, 1001, CONVERTED_COMMAND_NAME));
    }
    else if (this._phase.equalsIgnoreCase("generate")) {
      // The generate and datamove branches both key a converted-models folder node by the
      // connection id and differ only in the command name.
      ConvertedModelsFolderNode convNode = new ConvertedModelsFolderNode(id, null);
      dbobject = new DBObject(convNode);

      context = new Context(convNode);
      context.setProperty("ObjectAction.DBOBJECT", dbobject);
      context.setProperty("Context.EVENT", new ActionEvent(this, 1001, GENERATED_COMMAND_NAME));
    }
    else if (this._phase.equalsIgnoreCase("datamove")) {
      ConvertedModelsFolderNode convNode = new ConvertedModelsFolderNode(id, null);
      dbobject = new DBObject(convNode);

      context = new Context(convNode);
      context.setProperty("ObjectAction.DBOBJECT", dbobject);
      context.setProperty("Context.EVENT", new ActionEvent(this, 1001, DATAMOVE_COMMAND_NAME));
    }

    // The DBObject matches the phase's node, except for capture, where it still wraps the project
    // found above.
    qml.setContext(context);
    qml.setDBObject(dbobject);

    qml.launch();
  }
}
