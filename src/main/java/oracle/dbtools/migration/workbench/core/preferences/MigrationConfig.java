/*
 * Typed getters and setters over one hash structure in a property storage, holding workbench
 * options such as script generation flags, data move settings, date masks, the repository list and
 * connection ids. getInstance wraps the structure that findOrCreate returns for DATA_KEY in a new
 * adapter on each call, and all values live in that structure rather than in the adapter. Getters
 * supply a default when a key is unset, while many setters ignore null or clamp out-of-range
 * numbers before writing. The generic property methods read and write any key in the same
 * structure.
 */
package oracle.dbtools.migration.workbench.core.preferences;

import java.util.HashMap;
import java.util.Iterator;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.ListStructure;
import oracle.javatools.data.PropertyStorage;
import oracle.javatools.data.StructureChangeListener;

/**
 * Holds configuration data for the workbench. Will only store a single value of this type
 * saved into preferences.
 *
 */
public final class MigrationConfig extends HashStructureAdapter {
    /**
     * Key under which the whole options structure is looked up in the property storage. Changing
     * it stops getInstance from finding options saved under the old key.
     */
    private static final String DATA_KEY =
        "oracle.dbtools.migration.workbench.core.preferences.MigrationWorkbenchOptions";

    private static final String KEY_END_ROW_DELIMITER = "EndRowDelimiter";
    /**
     * Defaults returned by the delimiter getters until a non-null delimiter has been stored.
     */
    private static final String DEFAULT_END_ROW_DELIMITER = "<EORD>";
    private static final String KEY_NAME_PREFIX = "NamePrefix";
    private static final String DEFAULT_NAME_PREFIX = "";
    private static final String KEY_END_COLUMN_DELIMITER = "EndColumnDelimiter";
    private static final String DEFAULT_END_COLUMN_DELIMITER = "<EOFD>";

    private static final String KEY_GENERATION_DIRECTORY = "OfflineGenerationDirectory";
    private static final String KEY_OFFLINE_DATAMOVE_SCRIPT_DIRECTORY = "DataMoveScriptDirectory";

    private static final String KEY_DATAMOVE_PARALLELISM = "DataMoveParallelism";
    private static final int DEFAULT_DATA_MOVE_PARALLELISM = 5;
    
    private static final String KEY_DATAMOVE_COMMITINTERVAL = "DataMoveCommitInterval";
    private static final int DEFAULT_DATA_MOVE_COMMIT_INTERVAL = 100;
    
    /**
     * setFileOutputOption accepts the range FILE_OUTPUT_SINGLE to FILE_OUTPUT_PER_OBJECT
     * inclusive, so the value 1 is accepted as well.
     */
    public static final int FILE_OUTPUT_SINGLE = 0;
    public static final int FILE_OUTPUT_PER_OBJECT = 2;
    /**
     * Stored max-lines value that the getter returns when nothing is set. setMaxNumberOfLines maps
     * any non-positive input to it.
     */
    public static final int UNLIMITED_LINES = -1;
    

    private static final String KEY_FILE_OUTPUT_OPTION = "FileOutputOption";
    private static final int DEFAULT_FILE_OUTPUT_OPTION = FILE_OUTPUT_SINGLE;
    
    private static final String KEY_OUTPUT_FILE_OR_DIR = "FileOutputTarget";

    private static final String KEY_GENERATE_CREATE_OR_REPLACE = "GenerateCreateOrReplace";
    private static final String KEY_GENERATE_COMMENTS = "GenerateComments";
    private static final String KEY_GENERATE_CONTROLLING_SCRIPT = "GenerateControllingScript";
    private static final String KEY_MAX_LINES = "MaxLinesPerFile";
    /**
     * Public keys. The repositories key holds a list structure, and the default repository key
     * holds a plain string.
     */
    public static final String KEY_MIGRATION_REPOSITORIES = "MigrationRepositories";
    public static final String KEY_DEFAULT_REPOSITORY = "DefaultRepository";
    private static final String EMPTY_REPOSITORY = "";
    
    private static final String KEY_UA_CODE = "UserAgentCode";
    // least privilege for data move user
    private static final String KEY_SINGLE_SCHEMA_LEAST_PRIVILEGE = "SingleSchemaLeastPrivilege";
    // do we generate a data move user.
    private static final String KEY_GENERATE_DATA_MOVE_USER = "GenerateDataMoveUser";    
    // Offline date and timestamp date masks
    private static final String DEFAULT_DATE_OFFLINE_DATA_MOVE_DATEMASK = "yyyy-mm-dd HH24:mi:ss.ff3";
    /**
     * Same default text as the date mask, so both masks read the same until one of them is set.
     */
    private static final String DEFAULT_TIMESTAMP_OFFLINE_DATA_MOVE_DATEMASK = "yyyy-mm-dd HH24:mi:ss.ff3";
    private static final String KEY_DATE_OFFLINE_DATA_MOVE_DATEMASK = "OfflineDateMask";
    private static final String KEY_TIMESTAMP_OFFLINE_DATA_MOVE_DATEMASK = "OfflineTimestampMask";
    // if true we will also generate scripts for any objects we failed to translate.
    
	private static final String KEY_GENERATE_FAILED_OBJECTS = "GeneratedFailedObjects";
	
    /**
     * Key read by getEmptyStringIsSpace, which defaults to true when the key is unset.
     */
    private static final String KEY_DATA_MOVE_ZERO_LENGTH_STRING_IS_SPACE = "DataMoveZeroLengthStringIsSpace";
    private static final String KEY_GENERATE_CLOB_TO_BLOB = "OfflineClobToBlob";
    // This option decides if the Default Option should be QuotedId On or Off.
    public static final boolean DEFAULT_ISQUOTEDIDENTIFIERONSQLSERVER = true;
	private static final String KEY_ISQUOTEDIDENTIFIERONSQLSERVER = "ISQUOTEDIDENTIFIERONSQLSERVER";
	public static final boolean DEFAULT_ISQUOTEDIDENTIFIERONSYBASE = false;
	private static final String KEY_ISQUOTEDIDENTIFIERONSYBASE = "ISQUOTEDIDENTIFIERONSYBASE";
	private static final String KEY_SOURCECONN = "SOURCECONN";
	private static final String KEY_TARGETCONN = "TARGETCONN";
	private static final String KEY_SOURCEMODELID = "SOURCEMODELID";
	private static final String KEY_TARGETMODELID = "TARGETMODELID";
	private static final String GENERATEENTIREEMULATIONPKG = "GENERATEENTIREEMULATIONPKG";
	private static final String GENERATE12C = "GENERATE12C";
    /**
     * Key for the clustered-index-to-IOT choice, whose values are meant to be one of the IOT_*_INT
     * codes below.
     */
    public static final String CLUSTERED_TO_IOT="CLUSTERED_TO_IOT";
    public static final int IOT_NONE_INT=0;
    public static final int IOT_PROMOTE_UNIQUE_INT=1;
    public static final int IOT_PRIMARY_KEYS_INT=2;
    /**
     * Holds the encoded per-data-type mask table; the default is empty.
     */
    private static final String KEY_GENERIC_DATE_MASK = "GENERIC_DATE_MASK";
	private static final String DEFAULT_GENERIC_DATE_MASK = "";
	public static final boolean DEFAULT_USECOMPOUNDTRIGGER = false;

	

    /**
     * Private, so instances come only from getInstance.
     */
    private MigrationConfig(final HashStructure hash ) {
        super(hash);
    }

    public static MigrationConfig getInstance(final PropertyStorage PropertyStorage) {
    	
    	// Creates a new adapter on every call. Callers need not keep one, since every value is
    	// read from and written to the wrapped structure.
    	return new MigrationConfig(findOrCreate(PropertyStorage,DATA_KEY));
    }
    public void setTimestampOfflineDateMask(final String dateMask) {
        // Null is ignored, leaving any stored mask in place.
        if (dateMask != null)
            _hash.putString(KEY_TIMESTAMP_OFFLINE_DATA_MOVE_DATEMASK, dateMask);
    }

    public String getDateOfflineDateMask() {
        return _hash.getString(KEY_DATE_OFFLINE_DATA_MOVE_DATEMASK,
                               DEFAULT_DATE_OFFLINE_DATA_MOVE_DATEMASK);
    }

    public void setGenericDateOfflineDateMask(final String dateMask) {
        // Unlike the other mask setters, null resets the value to the empty default instead of
        // being ignored.
        if (dateMask != null)
            _hash.putString(KEY_GENERIC_DATE_MASK, dateMask);
        else
        	_hash.putString(KEY_GENERIC_DATE_MASK, DEFAULT_GENERIC_DATE_MASK);
    }

    public String getGenericDateOfflineDateMask() {
        return _hash.getString(KEY_GENERIC_DATE_MASK, DEFAULT_GENERIC_DATE_MASK);
    }
    
    
    public void setDateOfflineDateMask(final String dateMask) {
        if (dateMask != null)
            _hash.putString(KEY_DATE_OFFLINE_DATA_MOVE_DATEMASK, dateMask);
        
    }

    public String getTimeStampOfflineDateMask() {
        return _hash.getString(KEY_TIMESTAMP_OFFLINE_DATA_MOVE_DATEMASK,
                               DEFAULT_TIMESTAMP_OFFLINE_DATA_MOVE_DATEMASK);
    }

    public String getEndColumnDelimiter() {
        return _hash.getString(KEY_END_COLUMN_DELIMITER, DEFAULT_END_COLUMN_DELIMITER);
    }
    
    public void setEndColumnDelimiter(final String delimiter) {
        if (delimiter != null)
            _hash.putString(KEY_END_COLUMN_DELIMITER, delimiter);
    }

    public String getEndRowDelimiter() {
        return _hash.getString(KEY_END_ROW_DELIMITER, DEFAULT_END_ROW_DELIMITER);
    }

    public void setEndRowDelimiter(final String delimiter) {
        if (delimiter != null)
            _hash.putString(KEY_END_ROW_DELIMITER, delimiter);
    }

    public String getNamePrefix() {
        return _hash.getString(KEY_NAME_PREFIX, DEFAULT_NAME_PREFIX);
    }

    public void setNamePrefix(final String prefix) {
        if (prefix != null)
            _hash.putString(KEY_NAME_PREFIX, prefix);
    }
    
    public boolean isQuotedIdentifierOnSQLServer() {
    	return _hash.getBoolean(KEY_ISQUOTEDIDENTIFIERONSQLSERVER, 
    			DEFAULT_ISQUOTEDIDENTIFIERONSQLSERVER);
    }
    
    public void setisQuotedIdentifierOnSQLServer(boolean value) {
    	_hash.putBoolean(KEY_ISQUOTEDIDENTIFIERONSQLSERVER, value);
    }
    
    public boolean isQuotedIdentifierOnSybase() {
    	return _hash.getBoolean(KEY_ISQUOTEDIDENTIFIERONSYBASE, 
    			DEFAULT_ISQUOTEDIDENTIFIERONSYBASE);
    }
    
    public void setisQuotedIdentifierOnSybase(boolean value) {
    	_hash.putBoolean(KEY_ISQUOTEDIDENTIFIERONSYBASE, value);
    }

    public int getFileOutputOption() {
        return _hash.getInt(KEY_FILE_OUTPUT_OPTION, DEFAULT_FILE_OUTPUT_OPTION);
    }

    public void setFileOutputOption(final int option) {
        // Values outside 0 to 2 are ignored, keeping the previous option.
        if (option < FILE_OUTPUT_SINGLE || option > FILE_OUTPUT_PER_OBJECT)
            return;
        _hash.putInt(KEY_FILE_OUTPUT_OPTION, option);
    }

    public boolean getGenerateComments() {
        return _hash.getBoolean(KEY_GENERATE_COMMENTS, true);
    }
    
    public void setEmptyStringIsSpace(final boolean enabled){
    	_hash.putBoolean(KEY_DATA_MOVE_ZERO_LENGTH_STRING_IS_SPACE, enabled);
    }
    
    public boolean getEmptyStringIsSpace(){
    	// An unset value means empty strings are treated as spaces.
    	return _hash.getBoolean(KEY_DATA_MOVE_ZERO_LENGTH_STRING_IS_SPACE, true);
    }

    public void setGenerateComments(final boolean flag) {
        _hash.putBoolean(KEY_GENERATE_COMMENTS, flag);
    }

    public boolean getGenerateControllingScript() {
        return _hash.getBoolean(KEY_GENERATE_CONTROLLING_SCRIPT, true);
    }

    public void setGenerateControllingScript(final boolean flag) {
        _hash.putBoolean(KEY_GENERATE_CONTROLLING_SCRIPT, flag);
    }

    public boolean getCreateOrReplaceFlag() {
        return _hash.getBoolean(KEY_GENERATE_CREATE_OR_REPLACE, true);
    }

    public void setCreateOrReplaceFlag(final boolean flag) {
        _hash.putBoolean(KEY_GENERATE_CREATE_OR_REPLACE, flag);
    }

    public int getMaxNumberOfLines() {
        return _hash.getInt(KEY_MAX_LINES, UNLIMITED_LINES);
    }

    public void setMaxNumberOfLines(final int maxLines) {
        // Zero or negative means no limit and is stored as UNLIMITED_LINES; for example, 0 is
        // stored as -1.
        if (maxLines <= 0)
            _hash.putInt(KEY_MAX_LINES, UNLIMITED_LINES);
        else
            _hash.putInt(KEY_MAX_LINES, maxLines);
    }

    // Note that the default repository and repositories should be from the same repository
    public String getDefaultRepository() {
    	
        // Returns the empty string when no default repository is set, which is the same value
        // removeRepository writes.
        return _hash.getString(KEY_DEFAULT_REPOSITORY, EMPTY_REPOSITORY);
    }

    /**
     * Synchronized on this adapter instance only, so other instances obtained from the same
     * storage use separate locks.
     */
    public synchronized void setDefaultRepository(final String repository) {
        if (repository != null)
            _hash.putString(KEY_DEFAULT_REPOSITORY, repository);
    }
    public int getNumDataMoveThreads(){
    	return _hash.getInt(KEY_DATAMOVE_PARALLELISM, DEFAULT_DATA_MOVE_PARALLELISM);
    }
    
    public void setNumDataMoveThreads(final int numThreads){
    	// Non-positive thread counts are ignored, so either the default of 5 or the last valid
    	// count stays.
    	if(numThreads > 0){
    		_hash.putInt(KEY_DATAMOVE_PARALLELISM, numThreads);
    	}
    }
    
    public String getOfflineDataMoveScriptDirectory() {
        // Defaults to the user's home directory when no directory has been stored.
        return _hash.getString(KEY_OFFLINE_DATAMOVE_SCRIPT_DIRECTORY,
                               System.getProperty("user.home")); //$NON-NLS-1$
    }

    public void setOfflinedataMoveScriptDirectory(final String scriptDirectory) {
        if (scriptDirectory != null)
            _hash.putString(KEY_OFFLINE_DATAMOVE_SCRIPT_DIRECTORY, scriptDirectory);
    }
    private ListStructure getRepositoryListStructure(){
    	// Creates and stores an empty list on first access, so callers receive a list attached to
    	// the structure.
    	ListStructure ls = (ListStructure) _hash.getListStructure(KEY_MIGRATION_REPOSITORIES);
    	if (ls == null) {
    		ls = ListStructure.newInstance(); 
    		_hash.putListStructure(KEY_MIGRATION_REPOSITORIES, ls);
    	}
    	return ls;
    }
    
    public void addRepository(final String repository) {
    	ListStructure ls = getRepositoryListStructure();
        // Clearing first leaves this repository as the only entry in the list.
        ls.clear();//only allow single repo
        ls.add(repository);
    }

    public void removeRepository(final String repository) {
    	ListStructure ls = getRepositoryListStructure();
    	// Empties the list and resets the default repository to the empty string.
    	ls.clear();//only allow single repo
    	setDefaultRepository(EMPTY_REPOSITORY);
    }

    public String[] getRepositories() {
    	ListStructure ls = getRepositoryListStructure();
    	if(ls==null)
    		return new String[0];
        // Copies the list contents into a String array sized to the list.
        return (String[])ls.toArray(new String[ls.size()]);
    }
    public void setTargetConn(String targetid){
    	_hash.putString(KEY_TARGETCONN, targetid);
    }
    public void setSourceConn(String sourceid){
    	_hash.putString(KEY_SOURCECONN, sourceid);
    }
    public String getTargetConn() {
        // No default is passed, so an unset id returns whatever the structure gives for a missing
        // key.
        return _hash.getString(KEY_TARGETCONN);
    }

    public String getSourceConn() {
        return _hash.getString(KEY_SOURCECONN);
    }
    public boolean isRepository(String reposi) {
    	String[] reposis = getRepositories();
    	// Compares with equals, so the match is case-sensitive.
    	for(String curReposi: reposis) {
    		if(curReposi.equals(reposi))return true;
    	}
    	return false;
    }
    
    public void addStructureChangeListener(StructureChangeListener listener){
    
    	// Listeners are attached to the wrapped structure, so they follow changes to that
    	// structure rather than to this adapter object.
    	_hash.addStructureChangeListener(listener);
    	
    }
    public void removeStructureChangeListener(StructureChangeListener listener){
    	_hash.removeStructureChangeListener(listener);
    }
    /**
     * Returns the number of rows to commit between each commit
     */
    public int getDataMoveCommitInterval() {
        return _hash.getInt(KEY_DATAMOVE_COMMITINTERVAL, DEFAULT_DATA_MOVE_COMMIT_INTERVAL);
    }

    /**
     * Sets the number of rows to commit between each commit
     */
    public  void setDataMoveCommitInterval(int interval) {
    	// Intervals below 1 are stored as 1; for example, 0 or -10 both become 1.
    	if(interval < 1)
    		_hash.putInt(KEY_DATAMOVE_COMMITINTERVAL, 1);
    	else
    		_hash.putInt(KEY_DATAMOVE_COMMITINTERVAL, interval);
    }
    
    public int getUACode() {
        return _hash.getInt(KEY_UA_CODE, 0);
        
    }

    public void setUACode(final int uaCode) {
       _hash.putInt(KEY_UA_CODE, uaCode);
        
    }
    
    public void updateUACode(final int uaCode) {
        // Merges bits into the stored code. A stored 5 (binary 101) updated with 2 (010) becomes 7
        // (111). Bits are not cleared here; only setUACode replaces the value outright.
        _hash.putInt(KEY_UA_CODE, getUACode() | uaCode);
        
    }
    
    /**
     * Returns the least privilege setting for the data move user
     */
    public boolean getSingleSchemaLeastPrivilege() {
        return _hash.getBoolean(KEY_SINGLE_SCHEMA_LEAST_PRIVILEGE, false);
    }

    /**
     * Sets the least privilege setting for the data move user
     */
    public void setSingleSchemaLeastPrivilege(boolean privilege) {
        _hash.putBoolean(KEY_SINGLE_SCHEMA_LEAST_PRIVILEGE, privilege);
    }
    

    /**
     * Returns if we are generating a data move user or not
     */
    public boolean getGenerateDataMoveUserFlag() {
        return _hash.getBoolean(KEY_GENERATE_DATA_MOVE_USER, false);
    }

    /**
     * set the data move user gen flag true or false
     */
    public void setDataMoveUserFlag(boolean flag) {
        _hash.putBoolean(KEY_GENERATE_DATA_MOVE_USER, flag);
    }
    
    /**
     * Returns if we should convert Clob/NClob to the offline equivalents or emulate.
     */
    public boolean getGenerateClobToBlob() {
        return _hash.getBoolean(KEY_GENERATE_CLOB_TO_BLOB, true);
    }

    /**
     * set flag to toggle how we handle lobs generated with offline
     */
    public void setGenerateClobToBlob(boolean flag) {
        _hash.putBoolean(KEY_GENERATE_CLOB_TO_BLOB, flag);
    }
    
    /*
     *  Set the Clustered Index to IOT Transformation choice.
     *  0 = NONE
     *  1 = PROMOTE UNIQUE
     *  2 = EXPLICIT PRIMARY KEY
     */
    public void setIOTOption(int value){
    	// Stores the given int without checking it against the three IOT codes.
    	_hash.putInt(CLUSTERED_TO_IOT, value);
    }
    
    /*
     *  Retrieve the Clustered Index to IOT Transformation choice.
     *  0 = NONE
     *  1 = PROMOTE UNIQUE
     *  2 = EXPLICIT PRIMARY KEY
     */
    public int getIOTOption(){
    	// Defaults to IOT_NONE_INT when nothing is stored.
    	return _hash.getInt(CLUSTERED_TO_IOT, 0);
    }
    
    public boolean getBooleanProperty(String id){
    	// Generic access to any key in the same structure, including keys used by the typed
    	// methods. Unset booleans read as false.
    	return _hash.getBoolean(id, false);
    }
    
    public void setBooleanProperty(String id,boolean value){
    	_hash.putBoolean(id, value);
    }
    
    public void setStringProperty(String id, String value){
    	// Null values are ignored, as in the typed string setters.
    	if(value!=null)
    		_hash.putString(id, value);
    }
    
    public String getStringProperty(String id,String defaultValue){
    	// Returns defaultValue when the key is unset.
    	return _hash.getString(id, defaultValue);
    }
    


    /**
     * <div>Indicates if we should generate code for failed objects.</div>
     * @return
     *         <code>true</code> if code should be generated for objects which failed to convert with errors.
     *         <code>false</code> otherwise
     */
    public boolean getGenerateFailedObjects(){
    	return _hash.getBoolean(KEY_GENERATE_FAILED_OBJECTS, false);
    }

    /**
     * <div>Set the preference node for generating failed objects.</div>
     */
    public void setGenerateFailedObjects(boolean flag){
    	_hash.putBoolean(KEY_GENERATE_FAILED_OBJECTS, flag);
    }
    
    /**
     * Returns whatever the structure holds for the key, with no default supplied.
     */
    public String getCapturedModelId(){
    	return _hash.getString(KEY_SOURCEMODELID);
    }
    
    public String getConvertedModelId(){
    	return _hash.getString(KEY_TARGETMODELID);
    }
    
    public void setCapturedModelId(String sourceid){
    	_hash.putString(KEY_SOURCEMODELID, sourceid);
    }
    
    public void setConvertedModelId(String targetid){
    	_hash.putString(KEY_TARGETMODELID, targetid);
    }
    
    // set the replacement id for a name, stored as comma separated "name-id" pairs
    public void setBridgeReplace(String name, String replaceid) {
    	// Rewrites the whole BRIDGEREPLACEKEY string. When name is already a key, every pair is
    	// rebuilt in the map's iteration order with the id for name replaced; otherwise the new
    	// pair is appended. Example: with "a-1" stored, setBridgeReplace("b","2") stores
    	// "a-1,b-2", and a later setBridgeReplace("a","9") stores the pairs a-9 and b-2 in hash
    	// order.
    	HashMap<String,String> bridgereplace = getBridgeReplace();
    	String key = null;
    	String rkey = "";
    	StringBuffer bf = new StringBuffer();
    	
    	// With nothing stored, getBridgeReplace returns the two placeholder names. Naming one of
    	// them therefore takes this branch and writes both placeholders, giving the named one the
    	// new id and the other "0".
    	if (bridgereplace.containsKey(name)) {
    		Iterator<String> it = bridgereplace.keySet().iterator();
    		while (it.hasNext()) {
    			if (bf.length() > 0) {
    				bf.append(",");
    			};
    			key = it.next();
    			// Match is case-insensitive here, although containsKey above is case-sensitive.
    			if (key.equalsIgnoreCase(name)) {
        			bf.append(name + "-" + replaceid);
    			}
    			else {
        			bf.append(key + "-" + bridgereplace.get(key));   				
    			}
    		};
    		rkey = bf.toString();
    	} else {
    		rkey = _hash.getString("BRIDGEREPLACEKEY");
        	rkey = (rkey == null ? "" : rkey);
        	// getBridgeReplace never returns an empty map, so the comma depends only on the stored
        	// text being non-empty. For an empty store, the result is just "name-id".
        	if (bridgereplace.size() > 0 && rkey.length() > 0) {
        		rkey += ",";
        	};
    		rkey += name + "-" + replaceid;
    	};
    	_hash.putString("BRIDGEREPLACEKEY", rkey);
    }
    
    // get the names and their replacement ids
    public HashMap<String,String> getBridgeReplace() {
    	HashMap<String,String>rep = new HashMap<String,String>();
    	String wrep = _hash.getString("BRIDGEREPLACEKEY");
    	// With nothing stored, returns the two placeholder names, each mapped to "0". These
    	// defaults are not written back.
    	if (wrep == null || wrep.trim().equals("")) {
    		rep.put("&FIRSTCAPCONNID", "0");
    		rep.put("&SECONDCAPCONNID", "0");
    		return rep;
    	};
    	String[] wra = wrep.split(",");
    	for (String s: wra) {
    		if (s != null && !s.trim().equals("")) {
    			// Pieces that do not split into exactly two parts on '-' are skipped, so a pair
    			// whose name or id contains '-' is dropped.
    			String [] ns = s.split("-");
    			if (ns.length == 2) {
    				rep.put(ns[0], ns[1]);
    			};
    		}
    	}
    	return rep;
    }

    /**
     * <div>Indicates if we should also generate entire emulation package.</div>
     * @return
     *         <code>true</code> if the entire emulation package should be generated, for compatibility.
     *         <code>false</code> otherwise (create only what's needed)
     */
    public boolean getGenerateEntireEmulationPkg(){
    	Boolean def = Boolean.valueOf(true);
    	// An unset key defaults to true, while a stored value is returned as it is.
    	if (this._hash.containsKey(GENERATEENTIREEMULATIONPKG)) {
    		def = _hash.getBoolean(GENERATEENTIREEMULATIONPKG);
    	}
    	return def.booleanValue();
    }

    /**
     * <div>Set the preference node for generating entire emulation packages in conversion.</div>
     */
    public void setGenerateEntireEmulationPkg(boolean flag){
    	_hash.putBoolean(GENERATEENTIREEMULATIONPKG, flag);
    }

    /**
     * <div>Indicates if we should generate code for 12c features</div>
     * @return
     *         <code>true</code> if 12c features can be generated.
     *         <code>false</code> otherwise
     */
    public boolean getMigrate12c(){
    	// Defaults to false when nothing is stored.
    	return _hash.getBoolean(GENERATE12C, false);
    }

    /**
     * <div>Set the preference node for generating 12c features.</div>
     */
    public void setMigrate12c(boolean flag){
    	_hash.putBoolean(GENERATE12C, flag);
    }
    
    
}
