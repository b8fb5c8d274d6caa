/*
 * Holds the parsed command-line options and derived state for a migration run. Arguments of the
 * form -key or -key=value are stored in a map under lower-cased keys. The comma-separated action
 * list, taken from actions, help or h, is sorted into a fixed execution order and cached. The
 * class also owns the lazily built CMDOut, which writes to the console and, when -output is given,
 * to log files opened for appending. It runs the lscaptured command to answer questions about
 * captured models, and its setters keep the current captured and converted model names in the same
 * map as the options.
 */
package oracle.dbtools.migration.command_line;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import oracle.dbtools.migration.capture.ListCapturedModelsCmd;

public class MigrationDetails
{
  /**
   * Known action names in execution order, each flagged when requested; resetMap rebuilds it with
   * every flag false.
   */
  private LinkedHashMap<String, Boolean> actionMap = null;
  
  public MigrationDetails() {}
  
  /**
   * Parse errors are caught and reported along with the general help; the object is still built
   * with whatever options were stored before the failure.
   */
  public MigrationDetails(String[] args)
  {
    try
    {
      processArgs(args);
    } catch (Exception e) {
      usage(e.getLocalizedMessage());
    }
  }
  
  private void processArgs(String[] args)
  {
    if (args != null) {
      int len = args.length;
      // The loop starts at index 1, so the first argument is never read as an option. Example:
      // {"x", "-Actions=capture,convert", "-silent"} stores actions -> "capture,convert" and
      // silent -> null.
      for (int i = 1; i < len; i++) {
        String key = getKey(args[i]);
        String value = getValue(args[i]);
        
        this.m_properties.put(key.toLowerCase(), value);
      }
    }
  }
  
  /**
   * Insertion order here defines the execution order of requested actions, and every call clears
   * earlier flags.
   */
  private void resetMap()
  {
    this.actionMap = new LinkedHashMap();
    this.actionMap.put("driver", Boolean.valueOf(false));
    this.actionMap.put("guide", Boolean.valueOf(false));
    this.actionMap.put("info", Boolean.valueOf(false));
    this.actionMap.put("mkconn", Boolean.valueOf(false));
    

    this.actionMap.put("init", Boolean.valueOf(false));
    this.actionMap.put("lscaptured", Boolean.valueOf(false));
    this.actionMap.put("lsconverted", Boolean.valueOf(false));
    this.actionMap.put("lsconn", Boolean.valueOf(false));
    this.actionMap.put("delcaptured", Boolean.valueOf(false));
    this.actionMap.put("delconverted", Boolean.valueOf(false));
    this.actionMap.put("delconn", Boolean.valueOf(false));
    this.actionMap.put("qm", Boolean.valueOf(false));
    this.actionMap.put("capture", Boolean.valueOf(false));
    this.actionMap.put("idmap", Boolean.valueOf(false));
    this.actionMap.put("convert", Boolean.valueOf(false));
    this.actionMap.put("generate", Boolean.valueOf(false));
    this.actionMap.put("runsql", Boolean.valueOf(false));
    this.actionMap.put("datamove", Boolean.valueOf(false));
    this.actionMap.put("scan", Boolean.valueOf(false));
    this.actionMap.put("translate", Boolean.valueOf(false));
  }
  
  /**
   * Once a non-empty result is cached it is returned again even if the options change later. The
   * method returns null when no action text is found.
   */
  public String[] getAllActionNames()
  {
    String[] ans = null;
    if ((this.m_actionNames == null) || (this.m_actionNames.length == 0)) {
      String actions = (String)this.m_properties.get("actions");
      // An empty actions value falls back to the value of help, then of h, so -help=capture yields
      // capture.
      if ((actions == null) || (actions.equals(""))) {
        actions = this.m_properties.get("help") != null ? (String)this.m_properties.get("help") : (String)this.m_properties.get("h");
      }
      
      if ((actions != null) && (actions.trim().length() > 0)) {
        // Names are split on commas without trimming, so " convert" is kept as an unknown name.
        String[] actionNames = actions.split(",");
        this.m_actionNames = sortInExecutionOrder(actionNames);
      }
    }
    return this.m_actionNames;
  }
  
  /**
   * Compares ignoring case against getAllActionNames, which is null when no action text was given.
   */
  public boolean isActionSpecified(String string)
  {
    String[] allActionNames = getAllActionNames();
    for (String str : allActionNames) {
      if (str.equalsIgnoreCase(string)) {
        return true;
      }
    }
    return false;
  }
  
  public void put(String key, String value) {
    this.m_properties.put(key.toLowerCase(), value);
  }
  
  public String get(String key) {
    return (String)this.m_properties.get(key.toLowerCase());
  }
  
  /**
   * Unlike get, this does not lower-case the key, so the caller must pass it in lower case to
   * match a stored option.
   */
  public boolean contains(String key)
  {
    return this.m_properties.containsKey(key);
  }
  
  public void setCurrentCaptureModel(String capturemodel)
  {
    this.m_properties.put("capturedmodel", capturemodel);
  }
  
  public String getCurrentCapturedModel() {
    return (String)this.m_properties.get("capturedmodel");
  }
  
  public void setCurrentConvertedModel(String convertedmodel)
  {
    this.m_properties.put("convertedmodel", convertedmodel);
  }
  
  public String getCurrentConvertedModel() {
    return (String)this.m_properties.get("convertedmodel");
  }
  
  /**
   * Runs the registered lscaptured command silently through the registry and returns its latest
   * model id; any failure is printed and the method returns null.
   */
  public Long getLastCapturedModelId()
  {
    ListCapturedModelsCmd listCmd = null;
    try {
      listCmd = (ListCapturedModelsCmd)MigrationCmdRegistry.getMigrationCmd("lscaptured", this, getOut(), true);
      listCmd.execute();
      return listCmd.getLatestCapturedModel();
    }
    catch (Exception ex) {
      getOut().printError(ex.getLocalizedMessage());
    }
    return null;
  }
  
  /**
   * Uses the same lscaptured run as above, but a failure yields a count of 0.
   */
  public int getCapturedModelCount()
  {
    ListCapturedModelsCmd listCmd = null;
    int ans = 0;
    try {
      listCmd = (ListCapturedModelsCmd)MigrationCmdRegistry.getMigrationCmd("lscaptured", this, getOut(), true);
      listCmd.execute();
      ans = listCmd.getModelCount();
    } catch (Exception ex) {
      getOut().printError(ex.getLocalizedMessage());
    }
    return ans;
  }
  
  /**
   * Prints the known action names sorted and joined on the error stream, with " and " before the
   * last name. For capture, convert and driver the text is "capture, convert and driver".
   */
  void printRegisteredActions()
  {
    String out = "";
    resetMap();
    Iterator<String> iter = this.actionMap.keySet().iterator();
    ArrayList<String> array = new ArrayList();
    
    while (iter.hasNext()) {
      array.add((String)iter.next());
    }
    Collections.sort(array);
    for (int i = 0; i < array.size(); i++) {
      if (i == array.size() - 1) {
        out = out + " and ";
        out = out + (String)array.get(i);
      } else {
        out = out + (String)array.get(i);
        if (i != array.size() - 2) {
          out = out + ", ";
        }
      }
    }
    getOut().printError(out);
  }
  
  /**
   * Returns the text between the first "-" and the first "=", or up to the end when there is no
   * "=", so "-output=/tmp" gives "output". Without a "-", usage is printed and the whole argument
   * is returned as the key.
   */
  private String getKey(String key) {
    int index = key.indexOf("-");
    int equals = key.indexOf("=");
    
    if (index == -1) {
      usage("Missing \"-\" marker");
    } else if (equals == -1) {
      key = key.substring(index + 1);
    } else {
      key = key.substring(index + 1, equals);
    }
    return key;
  }
  
  /**
   * Returns everything after the first "=", so a value may itself contain "="; a flag such as
   * -silent gives null.
   */
  private String getValue(String key) {
    int equals = key.indexOf("=");
    if (equals == -1) {
      return null;
    }
    return key.substring(equals + 1);
  }
  
  /**
   * Unknown names are kept in input order, duplicates included, ahead of the known ones. Known
   * names are lower-cased, deduplicated and emitted in actionMap order. Example:
   * "convert,foo,Capture,convert" gives [foo, capture, convert].
   */
  private String[] sortInExecutionOrder(String[] actions) {
    ArrayList<String> orderAL = new ArrayList();
    String action = null;
    String[] order = null;
    resetMap();
    for (int i = 0; (actions != null) && (i < actions.length); i++) {
      action = actions[i].toLowerCase();
      if ((this.actionMap.get(action) != null) && 
        (!((Boolean)this.actionMap.get(action)).booleanValue())) {
        this.actionMap.put(action, Boolean.valueOf(true));
      } else if (this.actionMap.get(action) == null) {
        orderAL.add(action);
      }
      
    }
    
    Set<String> keys = this.actionMap.keySet();
    for (String key : keys) {
      if (((Boolean)this.actionMap.get(key)).booleanValue()) {
        orderAL.add(key);
      }
    }
    
    order = new String[orderAL.size()];
    order = (String[])orderAL.toArray(order);
    return order;
  }
  
  private void usage(String msg) {
    System.out.println(msg);
    MigrationCmdHelp.usage("help", getOut());
  }
  
  /**
   * Option map shared by the parser, get and put, and the model setters; parsing, get and put
   * lower-case the key, while contains does not.
   */
  private final HashMap<String, String> m_properties = new HashMap();
  private String[] m_actionNames = null;
  static final String KEYMARKER = "-";
  static final String KEYVALUESEP = "=";
  
  public String[] getConnList()
  {
    String iiList = (String)this.m_properties.get("conn");
    
    String[] splitList = iiList.split(",");
    return splitList;
  }
  

  protected CMDOut cmdout = null;
  

  /**
   * Built on the first call and then cached in cmdout. With -output, log.txt and error.txt under
   * <output>/log are opened for appending and paired with System.out and System.err. If the
   * directory or files cannot be created, or no output is set, a plain non-silent console CMDOut
   * is used instead.
   */
  public CMDOut getOut()
  {
    PrintStream logpss = null;
    if ((this.cmdout == null) && (isOutputSpecified())) {
      FileOutputStream logfos = null;
      FileOutputStream errorfos = null;
      try {
        String outputdir = getOutputDir();
        String logdir = outputdir + File.separator + "log";
        String logfile = logdir + File.separator + "log.txt";
        String errfile = logdir + File.separator + "error.txt";
        if (createDir(logdir))
        {

          logfos = new FileOutputStream(logfile, true);
          logpss = new PrintStream(logfos);
          logfos = new FileOutputStream(errfile, true);
          PrintStream errorFos = new PrintStream(logfos);
          if ((logpss != null) && (errorFos != null)) {
            PrintStream[] outss = { System.out, logpss };
            PrintStream[] errss = { System.err, errorFos };
            // The silent flag is passed only for the console entry; the log-file entry always gets
            // false.
            boolean[] silentArray = { isSilent(), false };
            this.cmdout = new CMDOut(silentArray, outss, errss);
          }
        }
      }
      catch (Exception e) {
        System.err.println("Error:problem creating logs:" + e.getLocalizedMessage());
      }
    }
    
    if (this.cmdout == null) {
      this.cmdout = new CMDOut(false, System.out, System.err);
    }
    return this.cmdout;
  }
  
  /**
   * Returns true when the directory already exists or mkdirs created it.
   */
  private boolean createDir(String dir) {
    boolean workspaceDirExists = false;
    if (!new File(dir).exists()) {
      workspaceDirExists = new File(dir).mkdirs();
    } else
      workspaceDirExists = true;
    return workspaceDirExists;
  }
  
  /**
   * The silent key only has to be present; its value is ignored.
   */
  private boolean isSilent() {
    if (contains("silent")) {
      return true;
    }
    return false;
  }
  
  protected String getOutputDir() {
    return get("output");
  }
  
  private boolean isOutputSpecified() {
    if (get("output") == null) {
      return false;
    }
    return true;
  }
  
  /**
   * Valid exactly when some action text was found under actions, help or h.
   */
  public boolean isValid() {
    if (getAllActionNames() != null) {
      return true;
    }
    return false;
  }
  
  /**
   * get lower-cases the key, so this reads the conndetails option.
   */
  public String getConnDetails() {
    return get("connDetails");
  }
  
  public void setGenerationScript(String genSQLFile) {
    this.m_properties.put("sql", genSQLFile);
  }
}
