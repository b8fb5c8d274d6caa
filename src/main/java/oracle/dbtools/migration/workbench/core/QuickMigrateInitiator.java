/*
 * Copies the selected database objects to a chosen target connection by building BRIDGE script
 * statements and running them as a background script task. launch builds a dialog that lists the
 * connections accepted by isOracle. Its apply button passes the chosen target, the include-data
 * and if-exists options and the selected elements to doQuickMigrate. getArrayListOfBridges turns
 * each element into one statement, quoting names through quoteMe and adding the schema only when
 * useSchema is true; subclasses override just these two hooks. doQuickMigrate pipes script output
 * into an editor pane and queues the task, and SchemaTaskListener reports the outcome on the Swing
 * event thread.
 */
package oracle.dbtools.migration.workbench.core;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.DatabaseConnection;
import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.newscriptrunner.OutputRedirector;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutorTask;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.raptor.scriptrunner.utils.ScriptUtils;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.Element;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;

/**
 * Implementing LayoutControl lets launch use the nested GBC layout helpers by their simple name.
 */
public class QuickMigrateInitiator extends AbstractMenuAction implements
    LayoutControl {

  @Override
  public void setArgs(String s) {
  }

  /**
   * Hook read by getArrayListOfBridges: true qualifies each object with its schema, and sometimes
   * its catalog, while false uses the quoted object name alone.
   */
  public boolean useSchema() {
      return true;
  }
  
  /**
   * Wraps an identifier in square brackets, e.g. EMP becomes [EMP]; subclasses override this to
   * use back ticks or double quotes.
   */
  public String quoteMe(String s) {
      return "["+s+"]";
  }

  
  /**
   * Builds the target selection dialog and shows it. When no connection qualifies, it shows an
   * error dialog instead and nothing is migrated.
   */
  @Override
  public void launch() {
    Context context = getContext();
    Element[] selection = (Element[]) context.getSelection();
    //if the property selection is not set then derive the element selection from the node
    if (selection == null || selection.length == 0) {
      selection = new Element[1];
      selection[0] = context.getNode();
    }
    if (selection == null) {
      return;
    }
    // A final copy lets the dialog listener below capture the selection.
    final Element[] els = selection;
    // create the quick migrate dialog here
    // to get list of possible connection targets use the local variable
    // connNames
    String[] connNames = Connections.getInstance().getConnNames();
    ArrayList<String> al = new ArrayList<String>();
    // Only connections that isOracle accepts become targets; their getConnectionName form is
    // collected and then sorted alphabetically.
    for (int i = 0; i < connNames.length; i++) {
      if (Connections.getInstance().isOracle(connNames[i])) {
          al.add(Connections.getConnectionName(connNames[i]));
      }
    }
    String[] prefixedConnnames = (String[])al.toArray(new String[al.size()]);
    Arrays.sort(prefixedConnnames);
    AbstractAction[] items = null;
    if ((prefixedConnnames != null) && (prefixedConnnames.length > 0)) {
      AbstractAction[] localexportAnyAction = new AbstractAction[prefixedConnnames.length];
      for (int i = 0; i < prefixedConnnames.length; i++) {
          String nls_txt = prefixedConnnames[i];
          // Each entry is an action whose toString returns the connection name, so the combo box
          // shows that name and getSelectedItem().toString() later returns it; actionPerformed
          // does nothing.
          localexportAnyAction[i] = new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
          }
          public String toString() {
            return nls_txt;
          }
        };
          localexportAnyAction[i].putValue("org_val", prefixedConnnames[i]);
      }
      items = localexportAnyAction;
    }
    // items is null exactly when no target connection was found, which leads to the error branch
    // below.
    if (items != null) {
      // option to select the connName variable is a prompt
      final JComboBox promptValue = new JComboBox(items);
      // option to determine whether to load the data
      // or just create the table
      // include data
      final JCheckBox includeData = new JCheckBox();
      includeData.setSelected(true);
      final JLabel labelIncludeData = new JLabel();
      ResourceUtils.resLabel(labelIncludeData, includeData,
        MigrationAddinArb.getString("QUICK_MIGRATE_INCLUDE_DATA"));
      labelIncludeData.setHorizontalAlignment(JLabel.RIGHT);
      // select destination database
      final JLabel labelDestinationDatabase = new JLabel();
      ResourceUtils.resLabel(
        labelDestinationDatabase,
        promptValue,
        MigrationAddinArb
          .getString("QUICK_MIGRATE_DESTINATION_DATABASE"));
      labelDestinationDatabase.setHorizontalAlignment(JLabel.RIGHT);

     // if table exists
      JLabel labelTableExists = new JLabel(MigrationAddinArb
        .getString("QUICK_MIGRATE_IF_TABLE_EXISTS"));
      labelTableExists.setHorizontalAlignment(JLabel.RIGHT);

      // The three buttons are mutually exclusive and error is preselected; since only append and
      // replace are read later, choosing error sends both flags as false.
      ButtonGroup bg = new ButtonGroup();
      final JRadioButton errorExists = new JRadioButton();
      errorExists.setSelected(true);
      ResourceUtils.resButton(errorExists,MigrationAddinArb.getString("QUICK_MIGRATE_INDICATE_ERROR"));
      bg.add(errorExists);
      final JRadioButton append = new JRadioButton();
      append.setSelected(false);
      ResourceUtils.resButton(append,MigrationAddinArb.getString("QUICK_MIGRATE_APPEND"));
      bg.add(append);
      final JRadioButton replace = new JRadioButton();
      replace.setSelected(false);
      ResourceUtils.resButton(replace,MigrationAddinArb.getString("QUICK_MIGRATE_REPLACE"));
      bg.add(replace);
     
      // Labels go in column 0 and controls in column 1. The append and replace buttons sit below
      // the error button without labels of their own.
      JPanel p = GBC.createPanel();

      p.add(labelDestinationDatabase, GBC.gbc(0, 0, 1, 1, Inset.FIRST_LINE_START_COMP));
      p.add(promptValue, GBC.gbc(1, 0, 1, 1,
        Inset.FIRST_LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));

      p.add(labelIncludeData, GBC.gbc(0, 1, 1, 1, Inset.LINE_START_COMP));
      p.add(includeData, GBC.gbc(1, 1, 1, 1, Inset.LINE_LABEL2CONTROL_COMP));

      p.add(labelTableExists, GBC.gbc(0, 2, 1, 1, Inset.LINE_START_COMP));
      p.add(errorExists, GBC.gbc(1, 2, 1, 1, Inset.LINE_LABEL2CONTROL_COMP));
      p.add(append, GBC.gbc(1, 3, 1, 1, Inset.LINE_LABEL2CONTROL_COMP));
      p.add(replace, GBC.gbc(1, 4, 1, 1, Inset.LINE_LABEL2CONTROL_COMP));
      
      GBC.addSpring(p, 5, 2);
      final JPanel panel = p;

      // Register the help topic;
      HelpSystem.getHelpSystem().registerTopic(p, "f1_simplequickmigrate_html");

      final JEWTDialog dlg = OnePageWizardDialogFactory.createJEWTDialog(panel,
        null, MigrationAddinArb.getString("QUICK_MIGRATE_CHOOSE_DATABASE"),
        14);
      // The selections are read when the button is pressed. The dialog is disposed for every
      // command, so any action other than apply just closes it.
      dlg.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          if (e.getActionCommand() == "apply") {
            doQuickMigrate(promptValue.getSelectedItem().toString(),
              includeData.isSelected(),append.isSelected(),replace.isSelected(), 
              els);
            }

          dlg.dispose();
        }
      });

      // The dialog is the panel's preferred size plus 120 pixels wide and 80 high, e.g. a 300 by
      // 200 panel gives a 420 by 280 dialog, centred on the main window.
      Dimension d = panel.getPreferredSize();
      int h = (int) d.getHeight() + 80;
      int w = (int) d.getWidth() + 120;
      dlg.setSize(w, h);
      dlg.setPreferredSize(w, h);
      IdeUtil.centerWindow(Ide.getMainWindow(), dlg);

      dlg.setVisible(true);

    }
    else {
      MessageDialog
        .error(
          Ide.getMainWindow(),
          MigrationAddinArb.getString("COPY_TO_ORACLE_NO_TARGET_MSG"),
          MigrationAddinArb.getString("COPY_TO_ORACLE_NO_TARGET_TITLE"),
          null);
      return;
    }
  }
  
  /**
   * Returns one BRIDGE statement per element, in selection order; the target connection name is
   * inserted unquoted.
   */
  public ArrayList<String> getArrayListOfBridges(final String connName, final boolean includeData, final boolean append, final boolean replace, 
         final Element[] els) {
      ArrayList<String> al = new ArrayList<String>();
      String owner = null;
      //note if database doesn't use schema each column's schema should be null
      for (Element el : els) {
        String schemaName = null, objectName = null;
        String catalogName = null;
        DBObject dbo = new DBObject(el);
        schemaName = dbo.getSchemaName();
        objectName = dbo.getObjectName();
        String catName =  DBURLFormatHelper.getCatalog(dbo.getURL());
        String pureObjectName = objectName;
        // Only the schema name is trimmed; object and catalog names are quoted as they are.
        if (schemaName != null) {
            schemaName = schemaName.trim();
        }
        if (schemaName != null) {
            schemaName = quoteMe(schemaName);
        }
        if (objectName != null) {
            objectName = quoteMe(objectName) ;
        }
        if (catName != null) {
            catalogName = quoteMe(catName);
        }
              
        String source = null;
        // A catalog prefix is added only when a schema exists, a catalog was found in the URL, and
        // the action's own DBObject reports one of the two connection types tested. Otherwise only
        // the schema is prefixed, and with no schema the bare quoted object name is used.
        if (useSchema()) {
            if (schemaName != null) {
                if (catalogName != null &&( getDBObject().getConnectionType().equalsIgnoreCase("SYBASE") || getDBObject().getConnectionType().equalsIgnoreCase("Microsoft SQL Server"))) {
                    source = catalogName + "." + schemaName + "." + objectName;
                }
                else {
                    source = schemaName + "." + objectName;
                }    
            }
            else {
                source = objectName;
            }
        }
        else {
            source = objectName;
        }
        // The predicate controls the rows: 1=1 keeps every row, while 1=2 keeps none, so only the
        // table is created.
        String bridgeSrc = includeData?"where 1=1":"where 1=2";
        // The bridge name is the unquoted object name with spaces turned into underscores, e.g. My
        // Table becomes My_Table.
        String bridgeName = pureObjectName.replace(" ", "_");
        // The behaviour stays empty when neither flag is set; if both were true, append would win.
        String bridgeBehavior = "";
        if (append) {
            bridgeBehavior = "append";
        } else if (replace) {
            bridgeBehavior = "replace";
        }
          // Example: target TGT, schema dbo, object My Table, data included, append chosen, no
          // catalog prefix gives BRIDGE TGT(My_Table) AS (SELECT * FROM [dbo].[My Table] where
          // 1=1)append; followed by a newline.
          al.add("BRIDGE "+connName+"("+bridgeName+") AS (SELECT * FROM "+source+ " "+ bridgeSrc + ")"+bridgeBehavior+";\n");
        }
      return al;
  }

  private void doQuickMigrate(String connName, final boolean includeData, final boolean append, final boolean replace,
          final Element[] els) {
    //for each table/queue in els 
    //generate an SQLcl bridge statement
    // BRIDGE [-dest connectName]([bridgeName]) AS ([query]) [APPEND | REPLACE | CREATE]
    //note: two tables with the same name in different schemas
    //get the same bridge name
    StringBuffer sbBridges = new StringBuffer();
    ArrayList<String> bridges = getArrayListOfBridges(connName, includeData, append, replace, els);
    // Sorting orders the statements by their full text. Every statement starts with BRIDGE and the
    // same target, so the run order is effectively bridge name order.
    Collections.sort(bridges);
    for (String s : bridges) {
      sbBridges.append(s);
    }
    
    // An empty result means no statements were built. The message is logged, then shown on the
    // event thread: directly if already there, otherwise queued with invokeLater.
    if (sbBridges.toString().equals("")) {
        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,MigrationAddinArb.getString("QUICK_MIGRATE_NO_TABLES_FOUND"));
        Runnable r = new Runnable() {
            public void run() {
                try {
                    MessageDialog.error(
                            Ide.getMainWindow(),
                            MigrationAddinArb.getString("QUICK_MIGRATE_NO_TABLES_FOUND"),
                            MigrationAddinArb.getString("QUICK_MIGRATE_TASK_SHORT_NAME"),
                            null);            
                }
                catch (Exception e) {
                    
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        }
        else {
            SwingUtilities.invokeLater(r);
        }
      return;
    }
    try {
      final BasicEditorPane bep = new BasicEditorPane();
      bep.setDocument(new BasicDocument());
      // Script output flows from bufferStream through the buffered piped stream into pin, where
      // the OutputRedirector copies it into the editor pane's document; taskFinished later uses
      // that pane to show errors.
      PipedInputStream pin = new PipedInputStream();
      PipedOutputStream out;
      out = new PipedOutputStream(pin);
      BufferedOutputStream bo = new BufferedOutputStream(out);
      ScriptRunnerContext sc = new ScriptRunnerContext();
      // Substitution scanning and escape processing are turned off, so the generated text runs as
      // written.
      sc.setScanOn(false);
      WrapListenBufferOutputStream bufferStream = new WrapListenBufferOutputStream(bo, null);
      //By default disabled output for statements (PROMPT, SET ECHO ON, ...)
      bufferStream.setRemoveForcePrint(true);
      sc.setOutputStreamWrapper(bufferStream);
      sc.consumerRuning(true);
      sc.setEscape(false);
      sc.setSqlError(0);

      
      sc.consumerRuning(true);

      final OutputRedirector outputRedirector = new OutputRedirector(pin,
        bep.getDocument(),
        bep);
      // The redirector starts before the task is queued, so the pipe is read while the script
      // writes to it.
      outputRedirector.start();
      final String statementString = sbBridges.toString();

      ScriptExecutorTask task = new ScriptExecutorTask(
        MigrationAddinArb.getString("QUICK_MIGRATE_TASK"),
        IRaptorTaskRunMode.MODAL_OPTIONAL, true, true) {
        @Override
        protected void cleanup() throws ExecutionException {
          super.cleanup();
          try {
            // execute command can close this, but this should work in
            // the meantime.
            flushOut(true);
            outputRedirector.join();
          }
          catch (InterruptedException e) {
            Logger
              .getLogger(this.getClass().getName())
              .log(
                Level.WARNING,
                e.getStackTrace()[0].toString(), e);
          }
        }

        @Override
        protected void afterRunStatementProcessing()
          throws ExecutionException {

          // make sure errors are immediately reported back.
          if (wasErrorEncountered()) {
            getScriptRunnerContext().setExited(true);
          }

        }
      };
      task.setOut(bufferStream);
      task.setScriptRunnerContext(sc);
      // The script runs on the connection of the first selected element; the target appears only
      // by name inside each BRIDGE statement.
      task.setConnection(new DBObject(els[0]).getConnection());
      task.setStmt(statementString);
      // The target's navigator node is found through the qualified name of an IdeConnections key.
      // It is handed to the post-process callback, and the object action is set to reload that
      // node without reloading or removing it from its parent.
      Connections.ConnectionKey ck = Connections.ConnectionKey.createConnectionKey("IdeConnections", connName);
      String node_name = ck.getQualifiedName();
      DatabaseConnection dc = Databases.getConnectionNode(node_name,false); 

      this.attachPostProcessCallback(task, new DBObject(dc));
      ObjectAction oa = this.getObjectAction();
      oa.setReload(true);
      oa.setReloadParent(false);
      oa.setRemoveFromParent(false);

      runTask(task, MigrationAddinArb.getString("QUICK_MIGRATE_TASK"),
        bep);
    }
    catch (IOException e) {
      Logger
        .getLogger(this.getClass().getName())
        .log(
          Level.WARNING,
          e.getStackTrace()[0].toString(), e);
    }

  }

  /**
   * Makes the task cancellable and pausable, attaches a SchemaTaskListener that reports its end
   * state, and queues it with the task manager.
   */
  private void runTask(ScriptExecutorTask task, String taskFullName,
    BasicEditorPane bep) {
    task.setCancellable(true);
    task.setPausable(true);
    RaptorTaskDescriptor descriptor = task.getDescriptor();

    descriptor.addListener(new SchemaTaskListener(taskFullName, bep, task));

    RaptorTaskManager manager = RaptorTaskManager.getInstance();
    manager.addTask(task);
  }

  /**
   * Holds the task so it can read its script context afterwards, and the editor pane that received
   * its output.
   */
  static class SchemaTaskListener extends RaptorTaskAdapter {
    private String _taskFullName;
    private BasicEditorPane _bep;
    private final ScriptExecutorTask _task;

    SchemaTaskListener(String taskFullName, BasicEditorPane bep,
      final ScriptExecutorTask task) {
      this._taskFullName = taskFullName;
      this._bep = bep;
      _task = task;
    }

    /**
     * The failure dialog is posted with invokeLater, so it is built on the Swing event thread
     * whichever thread fires the event.
     */
    @Override
    public void taskFailed(RaptorTaskEvent event) {

      Runnable r = new Runnable() {
        public void run() {
          try {
            String msg = _taskFullName
              + ". "
              + MigrationAddinArb.getString("QUICK_MIGRATE_TASK_FAILED");
            Logger.getLogger(this.getClass().getName())
              .log(
                Level.SEVERE,
                msg);
            MessageDialog
              .error(
                Ide.getMainWindow(),
                msg,
                MigrationAddinArb
                  .getString("QUICK_MIGRATE_TASK_SHORT_NAME"),
                null);
          }
          catch (Exception e) {
            Logger
              .getLogger(this.getClass().getName())
              .log(
                Level.WARNING,
                e.getStackTrace()[0].toString(), e);

          }
        }
      };
      SwingUtilities.invokeLater(r);
    }

    @Override
    public void taskCancelled(RaptorTaskEvent event) {
      String msg = _taskFullName
        + ". "
        + MigrationAddinArb
          .getString("QUICK_MIGRATE_TASK_CANCELLED");
      Logger.getLogger(this.getClass().getName()).log(
        Level.WARNING, msg);
    }

    @Override
    public void taskFinished(RaptorTaskEvent event) {

      Runnable r = new Runnable() {
        public void run() {
          try {
            String msg = "";
            // 1: show the information dialog, 0: the error has already been shown
            int type = 1;
            try {
              String val = (String) _task.getScriptRunnerContext()
                .getProperty("sqldev.last.err.message");
              if (val != null && !val.equals("")) {
                type = 0;
                ScriptUtils.showError(_bep);
              }
              else {
                msg = MigrationAddinArb
                  .getString("QUICK_MIGRATE_TASK_SUCCEEDED");
              }
            }
            catch (Exception e) {
              msg = _taskFullName
                + ". "
                + MigrationAddinArb
                  .getString("QUICK_MIGRATE_TASK_FAILED");
            }
            if (type == 1) {
              MessageDialog.information(
                Ide.getMainWindow(),
                msg,
                MigrationAddinArb
                  .getString("QUICK_MIGRATE_TASK_SHORT_NAME"),
                null);

            }

          }
          catch (Exception e) {
            Logger
              .getLogger(this.getClass().getName())
              .log(
                Level.WARNING,
                e.getStackTrace()[0].toString(), e);

          }
        }
      };
      SwingUtilities.invokeLater(r);

    }
  }
}
