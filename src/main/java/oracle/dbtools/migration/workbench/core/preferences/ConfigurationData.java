package oracle.dbtools.migration.workbench.core.preferences;

import java.awt.Color;

import oracle.dbtools.migration.translation.api.prefs.ConfigurationOptions;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.ListStructure;
import oracle.javatools.data.PropertyStorage;

/**
 * Encapsulates a HashStructure representing IDE global preferences.
 */
public final class ConfigurationData extends HashStructureAdapter {
  public static final String KEY = "IdeSettings4GenEditor1.0";

  private static final String COLORLIST        = "ColorList";
  private static final ListStructure DEFAULT_COLORLIST       = ListStructure.newInstance();
  private static final String DEFAULT_DATEFORMAT = "dd/mm/yyyy";
  private static final String DATEFORMAT = "DATEFORMAT";
  private static final String QUERYASSIGNMENT = "QUERYASSIGNMENT";
  private static final String VARPREFIX = "VARPREFIX";
  private static final String INPARAMPREFIX = "INPARAMPREFIX";
  private static final String SHOWAST = "SHOWAST";
  private static final String COMPOUNDTRIGGER = "COMPOUNDTRIGGER";
  /**
   * Creates a new instance of the Configuration data structure.
   * @param structure the structure to wrap
   */
  private ConfigurationData(HashStructure structure) {
    super(structure);
    // DEFAULT_COLORLIST is static and shared by every instance, so it is emptied before refilling.
    // Without this, each getInstance call would append another full set of default colours.
    DEFAULT_COLORLIST.clear();

    for (int i = 0; i < ConfigurationOptions.getLevelNumber(); i++) {
      // Assumes ConfigurationOptions.colors holds at least getLevelNumber() entries. Each default
      // is stored in the same "r,g,b" text form that a saved list uses.
      DEFAULT_COLORLIST.add(getString(ConfigurationOptions.colors[i]));
    }
  }

  /**
   * Returns the instance from the given storage.
   * @param ps PropertyStorage to retrieve data from
   * @return Instance of the configuration data
   */
  public static ConfigurationData getInstance(PropertyStorage ps){
    return new ConfigurationData(findOrCreate(ps, KEY));
  }


  /** 
   * Gets color list of depth.
   * @return color list
   */
  public ListStructure getColorList() {
    ListStructure result = _hash.getListStructure(COLORLIST);

    if (result == null) {
      // Returns the shared default list object itself when no list has been stored under
      // COLORLIST.
      result = DEFAULT_COLORLIST;
    }

    return result;
  }

  /** 
   * Sets colour list values.
   * @param list ListStructure containing colours
   */
  public void setColorList(ListStructure list) {
    _hash.putListStructure(COLORLIST, list);
  }

  
  /**
   * Returns a string representation of the colour defined by the Color object
   * @param item object representing the colour
   * @return the colour as "red,green,blue"
   */
  private String getString(Color item) {
    int red = item.getRed();
    int green = item.getGreen();
    int blue = item.getBlue();

    // Alpha is dropped. For example, new Color(255, 128, 0) gives "255,128,0".
    return String.format("%1$d,%2$d,%3$d", red, green, blue);
  }
  
  /** 
   * Returns date format string or default if not specified
   * @return date format string
   */
  public String getDateFormat() {
    // "dd/mm/yyyy" is returned only while no DATEFORMAT value is stored.
    return _hash.getString(DATEFORMAT, DEFAULT_DATEFORMAT);
  }

  /** 
   * Sets date format string
   * @param format String for current date format
   */
  public void setDateFormat(String format) {
    _hash.putString(DATEFORMAT, format);
  }

  /** 
   * Returns query assignment string or default if not specified
   * @return query assignment string
   */
  public String getQueryAssignment() {
    String res = _hash.getString(QUERYASSIGNMENT);
    if (res == null) res = "SELECT INTO assignment";
    return res;
  }

  /** 
   * Sets query assignment string
   * @param queryAssignment String for current query assignment
   */
  public void setQueryAssignment(String queryAssignment) {
    _hash.putString(QUERYASSIGNMENT, queryAssignment);
  }

  /** 
   * Returns variable prefix string or default if not specified
   * @return variable prefix string
   */
  public String getVarPrefix() {
    String prefix = _hash.getString(VARPREFIX);
    if (prefix == null) prefix = "v_";
    // The stored value is kept untrimmed and trimmed on read. A stored " v_ " is returned as "v_",
    // and the default "v_" applies only when the key is absent.
    return prefix.trim();
  }

  /** 
   * Sets variable prefix string
   * @param varPrefix String for current variable prefix
   */
  public void setVarPrefix(String varPrefix) {
    _hash.putString(VARPREFIX, varPrefix);
  }

  /** 
   * Returns inparam prefix string or default if not specified
   * @return inparam prefix string
   */
  public String getInParamPrefix() {
    String res = _hash.getString(INPARAMPREFIX);
    if (res == null) res = "iv_";
    // As with the variable prefix, the default "iv_" applies only when the key is absent, and a
    // stored value comes back trimmed.
    return res.trim();
  }

  /** 
   * Sets in parameter prefix string
   * @param inParamPrefix String for current inparam prefix
   */
  public void setInParamPrefix(String inParamPrefix) {
    _hash.putString(INPARAMPREFIX, inParamPrefix);
  }

  /** 
   * Returns the show ast option
   * @return true if show ast option is enabled
   */
  public boolean getShowAST() {
     return _hash.getBoolean( SHOWAST);
  }

  /** 
   * Sets showAST option
   * @param showAST true if show ast option is enabled
   */
  public void setShowAST(boolean showAST) {
    _hash.putBoolean(SHOWAST, showAST);
  }
  
  /** 
   * Returns true if trigger will be compound trigger
   * @return true if compound trigger is enabled, false if not set
   */
  public boolean useCompoundTrigger() {
    boolean res = false;

    // The key is checked first so that an unset option reads as false.
    if (_hash.containsKey(COMPOUNDTRIGGER)) {
      res = _hash.getBoolean(COMPOUNDTRIGGER);
    }

    return res;
  }

  /**
   * Sets the compound flag
   * @param compound true if compound trigger is to be used
   */
  public void setCompoundTrigger(boolean compound) {
    _hash.putBoolean(COMPOUNDTRIGGER, compound);
  }
}
