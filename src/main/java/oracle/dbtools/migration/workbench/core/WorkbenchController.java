/*
 * Dispatches migration workbench menu commands by their IDE command name, mostly by opening a
 * dialog or a launcher. Two paths handle offline capture. launchOfflineCapture lets the user pick
 * a plugin in a cached options dialog and writes that plugin's capture scripts to a directory,
 * either copied from bundled resources or generated. processOfflineOutput reads a chosen .ocp
 * properties file, resolves the plugin it names and queues a background capture task that stores
 * into the migration repository. The directory of the last output read is kept in a static field
 * for the next file chooser.
 */
package oracle.dbtools.migration.workbench.core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import oracle.dbtools.migration.capture.OfflineCaptureWorker;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.ui.CaptureDialogTaskUI;
import oracle.dbtools.migration.workbench.core.ui.CaptureRunnerTask;
import oracle.dbtools.migration.workbench.core.ui.ClearRepositoryDialog;
import oracle.dbtools.migration.workbench.core.ui.CreateRepositoryDialog;
import oracle.dbtools.migration.workbench.core.ui.DataMoveDialog;
import oracle.dbtools.migration.workbench.core.ui.DeleteRepositoryDialog;
import oracle.dbtools.migration.workbench.core.ui.OfflineDatamoveDialog;
import oracle.dbtools.migration.workbench.core.ui.OfflineOracleGenerationDialog;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;
import oracle.dbtools.raptor.oviewer.OBResourcesArb;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.net.DefaultURLFilter;
import oracle.javatools.dialogs.MessageDialog;

public class WorkbenchController implements Controller {
	
  /**
   * Command names are compared in turn, and every path returns true, so the event always counts as
   * handled, even when no name matches. The three repository dialogs are only constructed here,
   * and nothing else is called on them.
   */
  public boolean handleEvent(IdeAction ideAction, Context context) {
    if (Ide.findCmdName(ideAction.getCommandId()).equals("MigrationDataMove")) {
      DataMoveDialog _dialog = new DataMoveDialog();
  	  _dialog.setVisible(true);
  	  return true;
    } else if (Ide.findCmdName(ideAction.getCommandId()).equals("DisconnectMigrationRepository")) {
    	// With no repository connection there is nothing to disconnect, so the command ends
    	// silently. The display name is formatted before disconnecting so the message can still
    	// name the connection.
    	String connName = MigrationAddin.getRepositoryConnectionName();
    	if (connName == null)
    		return true;
    	String text = MessageFormat.format(MigrationAddinArb.getString("MIGRATION_DISONNECTED_REPO_MESSAGE"), Connections.getDisplayName(connName));
    	MigrationAddin.disconnectRepository();
    	MessageDialog.information(Ide.getMainWindow(), text, MigrationAddinArb.getString("MIGRATION_DISONNECTED_DIALOG_TITLE_MESSAGE"), null); 
    	return true;
    } else if (Ide.findCmdName(ideAction.getCommandId()).equals("MigrationOfflineDataMove")) {
      OfflineDatamoveDialog dlg = new OfflineDatamoveDialog();
      dlg.launchunknownMenu();
      return true;
   } else if (Ide.findCmdName(ideAction.getCommandId()).equals("GenerateOracleScripts")) {
      OfflineOracleGenerationDialog dlg = new OfflineOracleGenerationDialog();
      dlg.launch();
      return true;
    } else if (Ide.findCmdName(ideAction.getCommandId()).equals("CreateRepository")) {
  	    new CreateRepositoryDialog();
     	return true;
    } else if (Ide.findCmdName(ideAction.getCommandId()).equals("DropRepository")) {
  	    new DeleteRepositoryDialog();
    	return true;
    } else if (Ide.findCmdName(ideAction.getCommandId()).equals("TruncateRepository")) {
  	    new ClearRepositoryDialog();
    	return true;
    } else if (Ide.findCmdName(ideAction.getCommandId()).equals("CreateOfflineScripts")) {
      launchOfflineCapture();
    } else if (Ide.findCmdName(ideAction.getCommandId()).equals("ReadOfflineOutput")) {
      processOfflineOutput();
    } else if (Ide.findCmdName(ideAction.getCommandId()).equals("MigrationQuickMigrate")) {
    	// Quick Migrate receives the current IDE context unchanged and is given no DBObject.
    	QMLauncher qml = new QMLauncher();
    	qml.setContext(context);
    	qml.launch();
  	}
    return true;
  }

  // Read the output of an offline Capture from a file.
  // ----------------------------------------------------------------------
  /**
  *  Open up a dialog so the user can select a data dump.
  *  
  * @return the chosen file, or null if the dialog was not approved
 */
private File chooseDataDump() {
    URLFileChooser fileChooser = new URLFileChooser();
    fileChooser.clearChooseableURLFilters();
    fileChooser.setSelectionScope(0);
    // FILES_ONLY keeps directories from being chosen, and the only filter offered is the ocp
    // extension.
    fileChooser.setSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setURLFilter(new DefaultURLFilter(Messages.getString("WorkbenchController.6"), new String[]{"ocp"}));
    // Starts in the directory remembered from the last successful read, when there is one.
    if (WorkbenchController.s_selectedURL != null && WorkbenchController.s_selectedURL.getFile().length() > 0)
      fileChooser.setSelectedURL(WorkbenchController.s_selectedURL);
    if (fileChooser.showOpenDialog(Ide.getMainWindow(), oracle.dbtools.raptor.oviewer.OBResourcesArb.getString("DBDOC_SELECT_DIR")) == JFileChooser.APPROVE_OPTION) {
      // The URL's file part is used directly as the path. A cancelled or closed dialog returns
      // null.
      File result = new File(fileChooser.getSelectedURL().getFile());
      return result;
    }
    return null;
}

  private void processOfflineOutput() {
    File outputFile = chooseDataDump();
    if (outputFile == null || !outputFile.canRead())
      // User cancelled it, or it is unreadable
      return;

    try {
      // Remembers the parent directory rather than the file, so the next chooser opens beside it.
      // If that directory cannot become a URL, the remembered value is cleared.
      WorkbenchController.s_selectedURL = outputFile.getParentFile().toURL();
    } catch (MalformedURLException ex) {
      WorkbenchController.s_selectedURL = null;
    }

    FileInputStream inputStream;
    try {
      // Opening can still fail after canRead passes, for example if the file is removed in
      // between. The user then gets an error dialog and nothing is read.
      inputStream = new FileInputStream(outputFile);
    } catch (FileNotFoundException ex) {
      String msg = MigrationAddinArb.format("ERR_FILE_MISSING", outputFile.getName());
      MessageDialog.error(Ide.getMainWindow(), msg, MigrationAddinArb.getString("TITLE_FILE_MISSING"),
              "help_file_missing");
      return;
    }

    Properties outputProps = new Properties();
    String pluginName;
    MigrationPlugin plugin;
    try {
      try {
        // The file is parsed as java.util.Properties. OfflinePluginIdentifier must name an
        // installed plugin, and a missing or blank value is reported as an invalid format.
        outputProps.load(inputStream);
        pluginName = outputProps.getProperty("OfflinePluginIdentifier");

        if (pluginName == null || pluginName.trim().length() == 0) {
          String msg = MigrationAddinArb.format("ERR_FILE_INVALID_FORMAT", outputFile.getName());
          MessageDialog.error(Ide.getMainWindow(), msg, MigrationAddinArb.getString("TITLE_INVALID_FILE"),
                  "help_invalid_ocp_format");
          return;
        } else {
          plugin = MigrationAddin.findPlugin(pluginName);
          if (plugin == null) {
            MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb.getString("MSG_PLUGIN_NO_LONGER_AVAILABLE"),
                    MigrationAddinArb.getString("TITLE_MISSING_OR_INVALID_PLUGIN"), "help_migr_plugin_unavailable");
            return;
          }

          // A plugin without an offline capturer cannot read offline output, so the user is told
          // and no capture starts.
          OfflineCapturer offlineCapturer = ((MigrationPlugin) plugin).getOfflineCapturer();
          if (offlineCapturer == null) {
            MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb.getString("ERR_OFFLINE_NOT_SUPPORTED"),
                    MigrationAddinArb.getString("TITLE_OFFLINE_NOT_SUPPORTED"), "help_offline_unsupported");
            return;
          } else
            doOfflineCapture(outputFile.getParent(), offlineCapturer, outputProps, pluginName, plugin
                    .getPlatformMask());
        }
      } catch (IOException ex) {
        String msg = MigrationAddinArb.format("READ_OFFLINE_OUTPUT_FAILED", outputFile.getName(), ex.getMessage());
        MessageDialog.error(Ide.getMainWindow(), msg,
                MigrationAddinArb.getString("TITLE_READ_OFFLINE_OUTPUT_FAILED"), "file_read_offline_output_failed");
      }
    } finally {
      // Closes the stream on every path, including the early returns above, and ignores any
      // failure to close.
      try {
        inputStream.close();
      } catch (IOException ex) {
      }
    }
  }

  /**
   * @param outputFile directory containing the offline capture output
   * @param captureProps properties read from the offline capture output
   */
  private void doOfflineCapture(String outputFile, OfflineCapturer capturer, Properties captureProps, String pluginName, int platformMask) {
    Logger log = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
    try {
      MigrationStorer storer = new BasicMigrationStorer(MigrationAddin.getPersistenceManager());
      // captureInitialize takes the directory, the properties and a storer built on the
      // repository's persistence manager, and returns a log path. A null path is turned into an
      // exception so the catch below reports it like any other start-up failure.
      String logPath = capturer.captureInitialize(outputFile, captureProps, storer);
      if (logPath == null) {
        throw new OfflineCaptureException(new NullPointerException());
      }

      OfflineCaptureWorker worker = new OfflineCaptureWorker(capturer, logPath, pluginName);
      CaptureRunnerTask task = new CaptureRunnerTask(worker, platformMask);

      /* Running the worker on a separate thread */
      final CaptureDialogTaskUI migrationTaskUI = new CaptureDialogTaskUI(task.getDescriptor());
      // The task UI is registered as the worker's action listener before the task reaches the
      // manager, so it is in place before the task can run.
      worker.addActionListener(migrationTaskUI);
      // The single viewer ignores pause and cancel requests and returns the same task UI for both
      // get and create. As a result the manager always shows the UI built above, and addTaskUI
      // discards whatever it is given.
      RaptorTaskManager.getInstance().addTask(task, java.util.Collections.singletonList(new ITaskViewer() {
        public void taskPauseRequested(RaptorTaskDescriptor descriptor) {
        }

        public void taskCancelRequested(RaptorTaskDescriptor descriptor) {
        }

        public ITaskUI getTaskUI(RaptorTaskDescriptor descriptor) {
          return migrationTaskUI;
        }

        public ITaskUI createTaskUI(RaptorTaskDescriptor descriptor) {
          return getTaskUI(descriptor);
        }

        public void addTaskUI(ITaskUI taskUI) {
        }

      }));
    } catch (Exception ex) {
      // Failures are logged twice: once through the migration log with a localized title, and once
      // to this class's logger at WARNING, with the first stack frame as the message.
      MigrationLogUtil.logThrowable(ex.getMessage(), Messages.getString("CaptureInitiator.2"), ex);
      Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
    }
  }

  /**
   * Always true, so every command this controller serves stays enabled whatever the context.
   */
  public boolean update(IdeAction ideAction, Context context) {
    return true;
  }

  private void launchOfflineCapture() {
    OfflineCaptureOptionsDialog dialog = null;
    // The same dialog instance is shown on every run. Cancelling ends the command with nothing
    // written.
    dialog = getOfflineCaptureDialog();
    dialog.show();
    if (dialog.isCancelled())
      return;

    OfflineCapturer capturer = dialog.getPluginChoice().getOfflineCapturer();
    try {
      // If the capturer lists bundled scripts for the chosen output type, those resources are
      // copied. Otherwise the capturer writes the scripts itself. Either way the result is a list
      // of file names to report.
      String[] scriptNames = capturer.getScriptFiles(dialog.getOutputScriptChoice());
      String[] capturerFiles;
      if (scriptNames != null && scriptNames.length > 0)
        capturerFiles = extractScripts(scriptNames, capturer.getClass(), dialog.getOutputDir());
      else
        capturerFiles = capturer.generateScripts(dialog.getOutputDir(), dialog.getOutputScriptChoice());
      // A null list means nothing to report. Otherwise each name goes on its own line, and the
      // first name is repeated in the closing line, which needs at least one entry.
      if (capturerFiles != null) {
        StringBuffer message = new StringBuffer();
        message.append(MigrationAddinArb.getString("OFFLINE_SCRIPT_GENERATION_INFO"));
        for (String fileName : capturerFiles) {
          message.append('\n');
          message.append(fileName);
        }
        message.append('\n');
        message.append(MigrationAddinArb.format("OFFLINE_SCRIPT_GENERATION_CONTROLLER", capturerFiles[0])); 
        MessageDialog.information(Ide.getMainWindow(), message.toString(),
                MigrationAddinArb.getString("OFFLINE_SCRIPT_GENERATION_TITLE"),
                "help_scripts_generated");
      }
    } catch (OfflineCaptureException ex) {
      Logger log = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
      // Script failures are only logged at SEVERE, and no dialog is shown.
      log.log(Level.SEVERE, ex.getLocalizedMessage());
    }
  }

  private static final int BLOCKSIZE = 2048;

  /**
   * Copies each named classpath resource, resolved relative to capturerClass, into outdir under
   * its last path segment, and returns those bare names in input order. For example,
   * "scripts/capture.sh" is written to outdir/capture.sh and reported as "capture.sh". Empty input
   * is an argument error. The first failing entry stops the loop with an OfflineCaptureException
   * and leaves earlier copies on disk. Two names with the same last segment write the same file,
   * and the later one overwrites the earlier.
   */
  private String[] extractScripts(String[] infiles, Class capturerClass, String outdir) throws OfflineCaptureException {
    if (infiles == null || infiles.length == 0)
      throw new IllegalArgumentException(Messages.getString("WorkbenchController.7"));
    ArrayList outFileList = new ArrayList();
    int byteCount;
    byte[] buffer = new byte[BLOCKSIZE];
    FileOutputStream outFile = null;
    BufferedInputStream inFile = null;
    for (String inFileName : infiles) {
      if (inFileName == null)
        throw new OfflineCaptureException(new NullPointerException());
      // getResourceAsStream resolves a name without a leading slash against the capturer class's
      // package and returns null when the resource is absent. That null is reported as
      // FileNotFoundException.
      InputStream resourceSrc = capturerClass.getResourceAsStream(inFileName);
      inFile = new BufferedInputStream(resourceSrc);
      if (resourceSrc == null)
        throw new OfflineCaptureException(new FileNotFoundException(inFileName));
      String[] splitString = inFileName.split("/");
      if (splitString == null)
        throw new OfflineCaptureException(new IllegalArgumentException(inFileName));
      String outfile = outdir + File.separator + splitString[splitString.length - 1];
      try {

        outFile = new FileOutputStream(outfile);
        // Copies in blocks of up to BLOCKSIZE bytes until read returns -1, writing only the
        // byteCount bytes read on each pass.
        while ((byteCount = inFile.read(buffer)) != -1) {
          outFile.write(buffer, 0, byteCount);
        }
        outFile.close();
        inFile.close();
        outFileList.add(splitString[splitString.length - 1]);
      } catch (FileNotFoundException ex) {
        throw new OfflineCaptureException(ex);
      } catch (IOException ex) {
        throw new OfflineCaptureException(ex);
      } finally {
        if (outFile != null)
          try {
            outFile.close();
          } catch (IOException ex) {}
        try {
          inFile.close();
        } catch (IOException ex) {}
      }
    }
    return (String[]) outFileList.toArray(new String[outFileList.size()]);
  }

  /**
   * Orders plugins by platform name with case-sensitive String.compareTo, then by major, minor and
   * patch version compared as numbers, so "5.10" sorts after "5.9".
   */
  private static class PluginComparator implements Comparator<MigrationPlugin> {

    // Compare on name first, then on version
    public int compare(MigrationPlugin o1, MigrationPlugin o2) {
      int nameCompare = o1.getPlatformName().compareTo(o2.getPlatformName());
      if (nameCompare != 0)
        return nameCompare;
      int[] vers1 = threeNumbers(o1.getVersionNumber());
      int[] vers2 = threeNumbers(o2.getVersionNumber());
      int compareVal = vers1[0] - vers2[0];
      if (compareVal != 0)
        return compareVal;
      compareVal = vers1[1] - vers2[1];
      if (compareVal != 0)
        return compareVal;
      return vers1[2] - vers2[2];
    }

    private int[] threeNumbers(String versionStr) {
      int[] result = new int[3];

      try {
        String[] splitString = versionStr.split("\\.");
        result[0] = Integer.parseInt(splitString[0]);
        if (splitString.length > 1) {
          result[1] = Integer.parseInt(splitString[1]);
          if (splitString.length > 2)
            result[2] = Integer.parseInt(splitString[2]);
          else
            result[2] = 0;
        } else {
          result[1] = 0;
          result[2] = 0;
        }
      } catch (NumberFormatException nfe) {
        result[0] = 1;
        result[1] = 0;
        result[2] = 0;
      }
      return result;
    }

    /**
     * The comparator holds no state, so any two instances are equal.
     */
    public boolean equals(Object o) {
      return (o instanceof PluginComparator);
    }
  }

  private static class PropertiesFileFilter extends FileFilter {

    /**
     * Accepts directories so the user can browse into them, and files whose names end in ".ocp",
     * case included.
     */
    public boolean accept(File f) {
      if (f.isDirectory()) {
        return true;
      }
      return f.getName().endsWith(".ocp");
    }

    public String getDescription() {
      return MigrationAddinArb.getString("OFFLINE_FILECHOOSER_FILTER_DESC");
    }
  }

  /**
   * Shared by all controller instances: the lazily built capture options dialog and, next, the
   * directory of the last offline output read.
   */
  private static OfflineCaptureOptionsDialog s_offlineCaptureOptionsDialog = null;
  private static URL s_selectedURL = null;
  
  private static final String GETTING_STARTED_HELPID = "migr_quick_steps.htm-CHDIJEBC";

  /**
   * Built on first use only. Plugins are sorted with PluginComparator, and those on platform
   * "MSAccess" or without an offline capturer are left out. Plugins registered after this first
   * call never appear in the dialog.
   */
  private static OfflineCaptureOptionsDialog getOfflineCaptureDialog() {
    if (s_offlineCaptureOptionsDialog == null) {
      s_offlineCaptureOptionsDialog = new OfflineCaptureOptionsDialog(Ide.getMainWindow());
      Collection allPlugins = MigrationAddin.getPlugins();
      MigrationPlugin[] allPlugs = (MigrationPlugin[]) allPlugins.toArray(new MigrationPlugin[allPlugins.size()]);
      Arrays.sort(allPlugs, new PluginComparator());
      for (MigrationPlugin plugin : allPlugs) {
        if(!plugin.getPlatformName().equals("MSAccess") && plugin.getOfflineCapturer() != null)
          s_offlineCaptureOptionsDialog.addPlugin(plugin);
      }
    }
    return s_offlineCaptureOptionsDialog;
  }
}
