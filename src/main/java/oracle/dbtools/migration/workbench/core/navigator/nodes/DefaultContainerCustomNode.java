/*
 * Navigator base node whose children load lazily: opening shows a placeholder child and hands the
 * real load to a subclass's background task, and closing empties the child list. Nodes reach the
 * repository through MigrationAddin for their connection, schema and persistence manager. Each
 * node lazily builds a dictionary of bind values whose keys all start as null, apart from one
 * default target-connection entry, so subclasses fill in only the ids that apply. A lookup maps a
 * source id to its derived id by reading the first derivative row with no reason.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.DerivativesIterator;
import oracle.dbtools.metadata.persistence.MdDerivative;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.navigator.CustomNode;
import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.raptor.navigator.impl.ViewableElement;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.Element;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.db.DBException;

public abstract class DefaultContainerCustomNode extends DefaultContainer
  implements CustomNode, IChildNode, ViewableElement
{
  protected static final Logger LOGGER = Logger.getLogger(DefaultContainerCustomNode.class.getName());

  /**
   * Logs at WARNING with the top stack frame appended to the message, so the throwing location
   * shows even where only the message line is printed.
   */
  protected static void log(Throwable t) {
    String message = t.getMessage() + " - " + t.getStackTrace()[0].toString();
    LOGGER.log(Level.WARNING,message,t);

  }
  /**
   * Bind values for this node; null until getDict first builds it.
   */
  protected HashMap<String, Object> _dict;
  /**
   * Re-entry guard for closeImpl; the finally block resets it so a later close runs again.
   */
  private boolean _closing;
  /**
   * Set by the parent when it adds this node; null if no parent set it.
   */
  private Element _parentElement;

  public DefaultContainerCustomNode(URL url)
  {
    super(url);
  }
  
  public DefaultContainerCustomNode() {
  }

  /**
   * Subclasses queue the work that loads the real children; openImpl calls it only when the
   * repository is open.
   */
  protected abstract void queueBackgroundLoadChildrenTask();

  protected void openImpl() throws IOException
  {
    // With no repository open the node stays empty and no load is queued.
    if (!MigrationAddin.isRepositoryOpen()) {
      return;
    }
    // placeholder child shown until the background task has loaded the real ones
    this._children.add(DummyElement.INSTANCE);
    UpdateMessage.fireChildAdded(this, DummyElement.INSTANCE);

    queueBackgroundLoadChildrenTask();
  }

  protected void closeImpl()
    throws IOException
  {
    try {
      // A close that starts while clearing is already under way does nothing.
      if (!(this._closing)) {
        this._closing = true;

        // Locks the child list so clearing does not interleave with other code synchronizing on
        // it.
        synchronized (this._children) {
          this._children.clear();
        }

      }

    }
    finally
    {
      this._closing = false;
    }
  }

  public abstract String getObjectName();

  public abstract String getObjectType();

  public HashMap<String, Object> getDict()
  {
    if (this._dict == null) {
      // Defaults with no overrides; the cast relies on getBinds building a HashMap.
      this._dict = ((HashMap)getBinds(null));
    }
    return this._dict;
  }

  /**
   * Returns a fresh map with fifteen id keys set to null and SQLDEVPREF_TARGETCONN set to
   * super_oracle, then copies each override in, replacing a default or adding a new key; for
   * example overrides {IDPROJECT=5} give IDPROJECT=5 and leave every other default unchanged.
   */
  public static Map<String, Object> getBinds(Map<String, Object> overrides)
  {
    HashMap binds = new HashMap();
    binds.put("IDPROJECT", null);
    binds.put("IDCAPCONNECTION", null);
    binds.put("IDCAPCATALOG", null);
    binds.put("IDCAPSCHEMA", null);
    binds.put("IDCONCONNECTION", null);
    binds.put("IDCONCATALOG", null);
    binds.put("IDCONSCHEMA", null);

    binds.put("CAPPROJECTID", null);
    binds.put("CAPCONNID", null);
    binds.put("CAPCATALOGID", null);
    binds.put("CAPSCHEMAID", null);

    binds.put("CONPROJECTID", null);
    binds.put("CONCONNID", null);
    binds.put("CONCATALOGID", null);
    binds.put("CONSCHEMAID", null);

    binds.put("SQLDEVPREF_TARGETCONN", "super_oracle");

    if (overrides != null) {
      for (String key : overrides.keySet()) {
        binds.put(key, overrides.get(key));
      }
    }
    return binds;
  }

  public String getConnType() {
    return "MIGPROJ";
  }

  
  public String getSchemaName()
  {
    String str = "";
    try {
      // Schema is the user name of the repository connection; on DBException the error is logged
      // and an empty string is returned.
      str = Connections.getInstance().getDatabase(getConn()).getUserName();
    }
    catch (DBException e)
    {
      log(e);
    }
    return str;
  }

  public String getObjectId() {
    return null;
  }

  
  public String getChildName() {
    return null;
  }

  public Object getObject() {
    return null;
  }

  public Connection getConn() {
    return MigrationAddin.getPersistenceManager().getConn();
  }

  public String getConnectionName()
  {
    return MigrationAddin.getRepositoryConnectionName();
  }

  public String getCatalog()
  {
    return null;
  }

  public void setParentElement(Element element)
  {
    this._parentElement = element;
  }

  public Element getParentElement()
  {
    return this._parentElement;
  }

  protected String getConvertedID(String sourceId)
  {
    DBObjectId convertedId = getConvertedDBObjectID(sourceId);
    // Null when no derivative is found, otherwise the derived id's string form.
    return convertedId == null ? null : convertedId.toString();
  }

  protected DBObjectId getConvertedDBObjectID(String sourceId)
  {
    // Selects derivatives of sourceId whose derivative_reason is null; only the first row returned
    // is used.
    DerivativesIterator derivatives = new DerivativesIterator(MigrationAddin.getPersistenceManager(), null, "  derivative_reason IS NULL AND src_id = " + sourceId);

    if (derivatives.hasNext()) {
      MdDerivative derivative = (MdDerivative)derivatives.next();
      return derivative.getDerivedId();
    }
    return null;
  }
}
