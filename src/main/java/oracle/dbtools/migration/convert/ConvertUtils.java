/*
 * Helpers for the conversion step of a migration, working over a metadata repository. They save
 * and reload a project's data type conversion map, follow MD_DERIVATIVES records between source
 * objects and their converted copies within a derived connection, turn stored programs, views and
 * triggers into translation objects carrying their CLOB source text, and map translation object
 * types to and from metadata table names. They also shorten long identifiers and write log entries
 * for conversion side effects such as dropped indexes and changed column types. The only shared
 * state is a pair of static type maps, filled together the first time either is used.
 */
package oracle.dbtools.migration.convert;

import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.ClobHelper;
import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectHierarchy;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.DerivativesIterator;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdUserDefinedDataType;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.MgvAllSchemasRec;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistableMasterChildren;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.persistence.MigrDatatypeTransformMap;
import oracle.dbtools.migration.persistence.MigrDatatypeTransformRule;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;
import oracle.dbtools.migration.translation.api.objects.TranslationObjectType;
import oracle.dbtools.migration.workbench.core.logging.ClickableLogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;

/**
 * Only static members and a private constructor, so the class is never instantiated.
 */
public final class ConvertUtils {
   
	/**
	 * Length limit applied by generateName; longer names are shortened to exactly this many
	 * characters.
	 */
	public static final int MAX_ORACLE_IDENTIFIER_LENGTH = 30;
	
    /**
     * runFindQuery binds the same type to both SRC_TYPE and DERIVED_TYPE, so only copies of the
     * same kind as the source are found.
     */
    private static final String QUERY_FIND_OBJECT_COPY = "SELECT DERIVED_ID FROM MD_DERIVATIVES WHERE SRC_ID = ? AND SRC_TYPE = ? AND DERIVED_TYPE = ? AND DERIVED_CONNECTION_ID_FK = ?";    
    
    /**
     * Returns the derived type along with the id, so runPOQuery can load a copy whose type differs
     * from the source's.
     */
    private static final String QUERY_FIND_PERSISTABLE_OBJECT_COPY = "SELECT DERIVED_ID, DERIVED_TYPE FROM MD_DERIVATIVES WHERE SRC_ID = ? AND SRC_TYPE = ? AND DERIVED_CONNECTION_ID_FK = ?";     
    /**
     * Reverse of the copy query, with the same parameter order (id, type, connection), so
     * runPOQuery serves both directions.
     */
    private static final String QUERY_FIND_PERSISTABLE_OBJECT_ORIGIONAL = "SELECT SRC_ID, SRC_TYPE FROM MD_DERIVATIVES WHERE DERIVED_ID = ? AND DERIVED_TYPE = ? AND DERIVED_CONNECTION_ID_FK = ?";
    
    /**
     * Reverse of QUERY_FIND_OBJECT_COPY: the given id is matched against DERIVED_ID, and the one
     * type value is bound to both type columns.
     */
    private static final String QUERY_FIND_ORIGINAL_OBJECT = "SELECT SRC_ID FROM MD_DERIVATIVES WHERE DERIVED_ID = ? AND SRC_TYPE = ? AND DERIVED_TYPE = ? AND DERIVED_CONNECTION_ID_FK = ?";
    
    /**
     * Deletes the derivative record whose derived side is the given object in the given derived
     * connection.
     */
    private static final String QUERY_REMOVE_DERIVED_RECORD = "DELETE FROM MD_DERIVATIVES WHERE DERIVED_ID = ? AND DERIVED_TYPE = ? AND DERIVED_CONNECTION_ID_FK =?";
    
    /**
     * Ordering by DERIVED_ID keeps all rows for one derived schema next to each other, which the
     * grouping loop in getCoalascedSchema depends on.
     */
    private static final String QUERY_COALASCED_CATALOGS = "SELECT SRC_TYPE, ORIGINAL_IDENTIFIER, NEW_IDENTIFIER, DERIVED_ID FROM MD_DERIVATIVES " +
	                                                                       "WHERE DERIVED_TYPE= 'MD_SCHEMAS' AND DERIVED_CONNECTION_ID_FK = ? ORDER BY DERIVED_ID";
    
    /**
     * Finds derived columns recorded with reason INVDTTYPE, returning table, column name, new
     * type, precision and scale for logging.
     */
    private static final String QUERY_AUTO_DATAYTPE_CHANGES = "SELECT C.TABLE_NAME, COLUMN_NAME, COLUMN_TYPE, PRECISION, SCALE FROM MD_COLUMNS A, MD_DERIVATIVES B, MD_TABLES C WHERE "
        + "A.ID = B.DERIVED_ID AND B.DERIVED_TYPE = 'MD_COLUMNS' AND B.DERIVATIVE_REASON = 'INVDTTYPE'  AND C.ID = A.TABLE_ID_FK AND B.DERIVED_CONNECTION_ID_FK =?";
    
    /**
     * Joins on SRC_ID, so the index reported is the source index recorded with reason NCLOBIND.
     */
    private static final String QUERY_DROPPED_NCLOB_INDEXES = "SELECT C.TABLE_NAME, A.INDEX_NAME FROM MD_INDEXES A, MD_DERIVATIVES B, MD_TABLES C WHERE A.ID = B.SRC_ID AND " +
        "B.DERIVATIVE_REASON = 'NCLOBIND' AND C.ID = A.TABLE_ID_FK AND B.DERIVED_CONNECTION_ID_FK = ?";
    
    /**
     * A is the source index recorded with reason DUPIND and D is the index recorded as its
     * derivative; D's id lets the log entry link to it.
     */
    private static final String QUERY_DROPPED_DUPLICATE_INDEXES = "SELECT C.TABLE_NAME, A.INDEX_NAME, D.INDEX_NAME, D.ID FROM MD_INDEXES A," +
    		" MD_DERIVATIVES B, MD_TABLES C, MD_INDEXES D WHERE A.ID = B.SRC_ID AND B.DERIVATIVE_REASON = 'DUPIND' AND C.ID = A.TABLE_ID_FK " +
    		"AND D.ID = B.DERIVED_ID AND B.DERIVED_CONNECTION_ID_FK = ?";
    
    
    /**
     * Indexes on tables of the original connection that have no MD_INDEXES derivative record in
     * the derived connection; parameter 1 is the original connection id and parameter 2 the
     * derived one.
     */
    private static final String  QUERY_INDEX_CONSTRAINT_CLASHES = "SELECT A.INDEX_NAME, B.TABLE_NAME  FROM MD_INDEXES A, MD_TABLES B WHERE " +
		                    "A.TABLE_ID_FK = B.ID AND A.TABLE_ID_FK IN (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = ?) AND A.ID NOT IN " +
		                    "(SELECT SRC_ID FROM MD_DERIVATIVES WHERE SRC_TYPE = 'MD_INDEXES' AND DERIVED_CONNECTION_ID_FK = ?)";

    /**
     * Matches any derived type; callers read only the first row returned.
     */
    private static final String QUERY_NEW_IDENTIFIER = "select new_identifier from md_derivatives where original_identifier = ? and DERIVED_CONNECTION_ID_FK = ?";
       
    
    /**
     * One derived schema and the catalog and schema names it was built from, as assembled by
     * getCoalascedSchema.
     */
    public static class CoalescedSchemaInfo{
    	public String m_originalSchemaName;
    	public String m_originalCatalogName;
    	public String m_derivedSchemaName;
    	
    	/**
    	 * Column order is original catalog, original schema, derived schema.
    	 */
    	public Object[] getDataAsObjectArray(){
    		return new Object[] {m_originalCatalogName, m_originalSchemaName, m_derivedSchemaName};
    	}
    }
    
    private ConvertUtils() {
    	// non initializable
    }
    
    /**
     * Converts an in-memory mapping rule into a repository row for the given map. Scale is copied
     * only when precision is present, so NUMBER(10,2) stores both values, while a spec reporting a
     * scale but no precision stores neither.
     */
    private static MigrDatatypeTransformRule persistableRule(DBObjectId mapId, DataTypeMappingRule rule) {
    	DataTypeSpecification sourceDataType = rule.getSourceDataType();
    	DataTypeSpecification targetDataType = rule.getTargetDataType();
    	
    	MigrDatatypeTransformRule persistentRule = new MigrDatatypeTransformRule(mapId, sourceDataType.getName(), targetDataType.getName());
    	if (sourceDataType.hasPrecision()) {
    		persistentRule.setSourcePrecision(sourceDataType.getPrecision());
    		if (sourceDataType.hasScale()) {
    			persistentRule.setSourceScale(sourceDataType.getScale());
    		}
    	}
    	if (targetDataType.hasPrecision()) {
    		persistentRule.setTargetPrecision(targetDataType.getPrecision());
    		if (targetDataType.hasScale()) {
    			persistentRule.setTargetScale(targetDataType.getScale());
    		}
    	}
    	return persistentRule;
    }
    
    /**
     * Removes every map row keyed to the project, so that persistMap leaves at most one map for
     * it.
     */
    private static void removeExistingMap(PersistenceManager manager, DBObjectId projectId) throws PersistenceException {
    	PreparedStatement preparedStatement = null;
    	try {
    		preparedStatement = manager.getPreparedStatement("DELETE FROM MIGR_DATATYPE_TRANSFORM_MAP WHERE PROJECT_ID_FK = ?");
    		preparedStatement.setLong(1, projectId.getId());
    		preparedStatement.executeUpdate();
    	} catch (SQLException e) {
    		throw new PersistenceException(e);
    	}
    }
    
    /**
     * The key is read before the constraint is deleted, then used to remove the MD_DERIVATIVES
     * record that names this constraint as a derived MD_CONSTRAINTS object in the connection.
     */
    public static void removeDerivedConstraint(PersistenceManager manager, MdConstraint constraint, DBObjectId connectionId) throws PersistenceException {
        DBObjectId id = constraint.getKey();
        constraint.delete(manager);
        
        PreparedStatement preparedStatement = null;
        try {
            preparedStatement = manager.getPreparedStatement(QUERY_REMOVE_DERIVED_RECORD);
            preparedStatement.setLong(1, id.getId());
            preparedStatement.setString(2, "MD_CONSTRAINTS");
            preparedStatement.setLong(3, connectionId.getId());
            preparedStatement.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }  

    }
    
    /**
     * Replaces the project's map: the old rows are deleted first, then the new map row is saved so
     * it receives a key, and only then is each rule saved under that key. Returns the new map's
     * key.
     */
    public static DBObjectId persistMap(PersistenceManager manager, DBObjectId projectId, String name, DataTypeConversionMap map) throws PersistenceException {
    	MigrDatatypeTransformMap persistedMap = new MigrDatatypeTransformMap(projectId);
    	persistedMap.setMapName(name);
    	
    	removeExistingMap(manager, projectId);
    	persistedMap.save(manager);
    	
    	for (DataTypeMappingRule rule : map.values()) {
    		persistableRule(persistedMap.getKey(), rule).save(manager);
    	}
    	return persistedMap.getKey();
    }
    
    /**
     * For each source data type, the first supported rule becomes the default; types with an empty
     * rule list are left out of the map.
     */
    public static DataTypeConversionMap getDefaultMapFromSupportedMap(SupportedDataTypesMap supportedDataTypes) {
    	DataTypeSpecification[] targetDataTypes = supportedDataTypes.getSourceDataTypes();
    	DataTypeConversionMap map = new DataTypeConversionMap();
    	
    	for (DataTypeSpecification dataType : targetDataTypes) {
    		DataTypeMappingRule[] rules = supportedDataTypes.getRulesForDataType(dataType);
    		if (rules.length > 0) {
    			map.addRule(rules[0]);
    		}
    	}
    	return map;
    }
    
    
    /**
     * The id passed in is used to load an MdConnection, and that connection's project id is what
     * locates the stored map. With no stored map, an empty map is returned. Otherwise each stored
     * rule is added with addOrReplaceRule. Then every user defined type in the connection's
     * schemas becomes a UDT rule, with its target taken from mapping its parsed base definition
     * through the rules already loaded.
     */
    public static DataTypeConversionMap getPersistedMap(PersistenceManager manager, DBObjectId projectId) throws PersistenceException {
    	DataTypeConversionMap map = new DataTypeConversionMap();
    	MdConnection mdConnection;
		try {
			mdConnection = MdConnection.retrieveExistingInstance( manager,  projectId);
		} catch (NoSuchObjectException e) {
			throw new PersistenceException(e);
		}
    	MigrDatatypeTransformMap persistedMapForProj = getMapForProjectId(manager, mdConnection.getProjectId());
    	if (persistedMapForProj == null) {
    		return map;
    	}
    	DBObjectId mapId = persistedMapForProj.getKey();
    	CloseableIterator iterator = new PersistableMasterChildren(MigrDatatypeTransformRule.class, "MAP_ID_FK", mapId, manager, null);

    	while (iterator.hasNext()) {
    		MigrDatatypeTransformRule persistedRule = (MigrDatatypeTransformRule) iterator.next();

    		DataTypeSpecification sourceSpec = new DataTypeSpecification(persistedRule.getSourceDataTypeName(), persistedRule.getSourcePrecision(), persistedRule.getSourceScale());
			DataTypeSpecification targetSpec = new DataTypeSpecification(persistedRule.getTargetDataTypeName(), persistedRule.getTargetPrecision(), persistedRule.getTargetScale());
			DataTypeMappingRule rule = new DataTypeMappingRule(sourceSpec, targetSpec);
			map.addOrReplaceRule(rule);
    	}
    	
    	CloseableIterator schemas;
		try {
			// Rules added before a failure in this block stay in the returned map, because the
			// exception is swallowed below.
			schemas = PersistenceUtility.getInstance(manager).getSchemasForConnectionId(mdConnection.getKey());
		  	while (schemas.hasNext()) {
		   		DBObjectId schemaId = ((MgvAllSchemasRec) schemas.next()).getSchemaId();	 	   		
		   	    CloseableIterator udts =  new PersistableMasterChildren(MdUserDefinedDataType.class, "SCHEMA_ID_FK", schemaId, manager, null);
	
		   	 	while (udts.hasNext()) {
		   	 		MdUserDefinedDataType udt = (MdUserDefinedDataType) udts.next();
	
		   	   		// The source side is the UDT's own name with no precision or scale, so the
		   	   		// rule matches on the type name alone.
		   	   		DataTypeSpecification sourceSpec = new DataTypeSpecification(udt.getDataTypeName(), null, null); 			
		   	  		
		   	   		// Mapping the parsed underlying definition gives the UDT the same target type
		   	   		// its base type would get.
		   	   		DataTypeSpecification udtTargetSpec = map.mapDataType(getUDTSpec(udt.getDefinition()));
		   	  		
		   	    	DataTypeMappingRule udtRule = new DataTypeMappingRule(sourceSpec, udtTargetSpec);		   	
		   	    	map.addUDTRule(udtRule);
		   	 	}
		   	}
		} catch (Exception e) {
			// user defined data types are optional; failures are ignored
		}
   	
    	
    	return map;
    }
    
    /**
     * Splits a definition such as "DECIMAL(10, 2)" into name, precision and scale. It assumes the
     * closing parenthesis is the last character: there parStart is 7 and the comma is at 10, so
     * precision comes from "10" and scale from " 2", trimmed to 2. With no parenthesis the trimmed
     * text is the whole name. With a parenthesis and no comma only precision is parsed.
     */
    private static DataTypeSpecification getUDTSpec(String DTSpec) {
		Integer precision = null;
		Integer scale = null;
		DataTypeSpecification spec = null;
		

		if (DTSpec != null && !DTSpec.trim().equals("")) {
			try {
				
				int parStart = DTSpec.indexOf('(');
				int comma = DTSpec.indexOf(',');
				
				if (parStart == -1) {
					spec = new DataTypeSpecification(DTSpec.trim(), precision, 
							scale);
				} else if (comma == -1) {
					precision = new Integer(DTSpec.substring(parStart+1, DTSpec.length()-1).trim());
					spec = new DataTypeSpecification(DTSpec.substring(0,parStart).trim(), precision, 
							scale);
				} else {
					precision = new Integer(DTSpec.substring(parStart+1, comma).trim());
					scale = new Integer(DTSpec.substring(comma+1, DTSpec.length()-1).trim());
					spec = new DataTypeSpecification(DTSpec.substring(0,parStart).trim(), precision, 
							scale);
				}
				
				
			} catch (Exception e) {
				// A non-numeric part, for example "VARCHAR(MAX)", lands here: the whole trimmed
				// text becomes the name, along with any precision already parsed before the
				// failure.
				spec = new DataTypeSpecification(DTSpec.trim(), precision, 
						scale);
			}
								
		} else {
			// A null or blank definition is passed through unchanged as the name, with no
			// precision or scale.
			spec = new DataTypeSpecification(DTSpec, precision, 
					scale);
		}

		
		return spec;
    	
    }
    
    /**
     * Returns the first map row found for the project, or null if it has none. The iterator is
     * closed in finally, even when reading fails.
     */
    public static MigrDatatypeTransformMap getMapForProjectId(PersistenceManager manager, DBObjectId projectId) throws PersistenceException {    	
		CloseableIterator iterator= new PersistableMasterChildren(MigrDatatypeTransformMap.class, "PROJECT_ID_FK", projectId, manager, null);
		MigrDatatypeTransformMap persistedMapForProj = null;
		try {
			if (iterator.hasNext()) {
				persistedMapForProj = (MigrDatatypeTransformMap) iterator.next();
			}
		} finally {
			iterator.close();
		}
		return persistedMapForProj;
    }
    
    /**
     * Reads a whole CLOB into a string. A null helper gives null and a zero length gives the empty
     * string. Lengths beyond Integer.MAX_VALUE are rejected because a CharBuffer is sized by an
     * int.
     */
    public static String getClobAsString(ClobHelper clobHelper) throws IOException {
    	if (clobHelper == null) {
    		return null;
    	}
    	if (clobHelper.getLength() == 0) {
    		return "";
    	}
    	if (clobHelper.getLength() > Integer.MAX_VALUE) {
    		throw new IllegalArgumentException(Messages.getString("ConvertUtils.28")); //$NON-NLS-1$
    	}
     
    	Reader reader = clobHelper.getReader();    	
    	CharBuffer buffer = CharBuffer.allocate((int) clobHelper.getLength());
    	// A single read may return fewer characters than requested, so reading repeats until the
    	// buffer is full or the reader reports end of input with -1.
    	while (buffer.hasRemaining() && reader.read(buffer) != -1) {
    		// keep reading until the buffer is full or the reader is exhausted
    	}
    	reader.close();

    	// flip the buffer to set its position at the beginning
    	// in order to get a non-empty string
    	buffer.flip();
    	return buffer.toString();
    }
    
    /**
     * Wraps a view as a VIEW_TYPE translation object, with its native SQL as the definition text.
     */
    public static TranslationDBObject asDBObject (String connectionName, String catalogName, String schemaName, MdView view) throws IOException {
    	String stringDefinition = getClobAsString(view.getNativeSql());
    	TranslationDBObjectReference reference = new TranslationDBObjectReference(connectionName, catalogName, schemaName, 
    										view.getViewName(), null, TranslationObjectType.VIEW_TYPE, view);
    	return new TranslationDBObject(reference, stringDefinition);
    }
    
 
    /**
     * Builds the object's hierarchy to get the connection host, catalog and schema names, then
     * dispatches on the metadata type, ignoring case. Stored programs and views come from
     * getObject and triggers from getPart. Stored programs resolve to the PersistableObject
     * overload of asDBObject and so are always typed PROCEDURE_TYPE. Any other type yields null.
     */
    public static TranslationDBObject asTranslationDBObject(PersistableObject persistableObject, PersistenceManager manager) throws IOException {
    	if (persistableObject == null) {
    		return null;
    	}
    	DBObjectHierarchy hierarchy = new DBObjectHierarchy(persistableObject, manager);
    	
    	if (persistableObject.getObjectType().equalsIgnoreCase("MD_STORED_PROGRAMS")) {
    		return asDBObject(hierarchy.getConnection().getHost(), hierarchy.getCatalog().getCatalogName(), hierarchy.getSchema().getName(), (MdStoredProgram) hierarchy.getObject());
    	}
    	
    	if (persistableObject.getObjectType().equalsIgnoreCase("MD_TRIGGERS")) {
    		return asTranslationDBObject(hierarchy.getConnection().getHost(), hierarchy.getCatalog().getCatalogName(), hierarchy.getSchema().getName(), (MdTrigger) hierarchy.getPart());
    	} 
    	if (persistableObject.getObjectType().equalsIgnoreCase("MD_VIEWS")) {
    		return asDBObject(hierarchy.getConnection().getHost(), hierarchy.getCatalog().getCatalogName(), hierarchy.getSchema().getName(), (MdView) hierarchy.getObject());
    	}
    	return null;    	
    }
    
    /**
     * Returns the native SQL CLOB for stored programs, views and triggers, and null for anything
     * else; getClobAsString then turns that null into a null definition.
     */
    public static ClobHelper getClobHelper(PersistableObject persistableObject) {
    	ClobHelper nativeSql = null;
    	if (persistableObject instanceof MdStoredProgram) {
    		nativeSql = ((MdStoredProgram) persistableObject).getNativeSql();
    	}
    	
    	else if(persistableObject instanceof MdView)
    		nativeSql = ((MdView) persistableObject).getNativeSql();
    	else if(persistableObject instanceof MdTrigger)
    		nativeSql = ((MdTrigger) persistableObject).getNativeSql();
    	
    	return nativeSql;
    	
    }
    
    /**
     * Generic form used for stored programs. The reference type is always PROCEDURE_TYPE and the
     * name comes from getObjectName.
     */
    public static TranslationDBObject asDBObject(String connectionName, String catalogName, String schemaName, PersistableObject spObj) throws IOException {
    	String stringDefinition =  getClobAsString(getClobHelper(spObj));
    	
    	TranslationDBObjectReference reference = new TranslationDBObjectReference(connectionName, catalogName, schemaName, spObj.getObjectName(), null, TranslationObjectType.PROCEDURE_TYPE, spObj);
    	return new TranslationDBObject(reference, stringDefinition);
    }
    
    /**
     * Wraps a trigger as a TRIGGER_TYPE translation object named by its trigger name.
     */
    public static TranslationDBObject asTranslationDBObject(String connectionName, String catalogName, String schemaName, MdTrigger trigger) throws IOException {
    	String stringDefinition =  getClobAsString(trigger.getNativeSql());
    	
    	TranslationDBObjectReference reference = new TranslationDBObjectReference(connectionName, catalogName, schemaName, trigger.getTriggerName(), null, TranslationObjectType.TRIGGER_TYPE, trigger);
    	return new TranslationDBObject(reference, stringDefinition);
    }
    
    /**
     * Both maps start null and are filled together by populateMaps on the first lookup through
     * either getter.
     */
    private static HashMap<TranslationObjectType, String> s_dbObjectToMDTypeMap = null;
    private static HashMap<String, TranslationObjectType> s_mdTypeToRosettaTypeMap = null;
    
    /**
     * Returns null for any type that populateMaps does not register.
     */
    public static String getMDType(TranslationObjectType objType) {
    	return getDBObjectToMDTypeMap().get(objType);
    }
    
    /**
     * Because FUNCTION_TYPE and PROCEDURE_TYPE share MD_STORED_PROGRAMS, this lookup returns
     * PROCEDURE_TYPE for that table, the later of the two registrations.
     */
    public static TranslationObjectType getRosettaType(String metadataType) {
    	return getMdTypeToRosettaTypeMap().get(metadataType);
    }
    
    
    private static HashMap<TranslationObjectType, String> getDBObjectToMDTypeMap() {
    	// Checking only this map is enough, because populateMaps fills both maps in the same pass.
    	if (s_dbObjectToMDTypeMap == null) {
    		populateMaps();
    	}
    	return s_dbObjectToMDTypeMap;
    }
    
    private static HashMap<String, TranslationObjectType> getMdTypeToRosettaTypeMap() {
    	if (s_mdTypeToRosettaTypeMap == null) {
    		populateMaps();
    	}
    	return s_mdTypeToRosettaTypeMap;
    }
    
    /**
     * Order matters for the reverse map: a later entry with the same table name overwrites an
     * earlier one, which is why MD_STORED_PROGRAMS ends up mapped to PROCEDURE_TYPE.
     */
    private static void populateMaps() {
    	addToMaps(TranslationObjectType.CONSTRAINT_TYPE, "MD_CONSTRAINTS");
    	addToMaps(TranslationObjectType.DATABASE_TYPE, "MD_CATALOGS");
    	addToMaps(TranslationObjectType.FUNCTION_TYPE, "MD_STORED_PROGRAMS");
    	addToMaps(TranslationObjectType.GROUP_TYPE, "MD_GROUPS");
    	addToMaps(TranslationObjectType.INDEX_TYPE, "MD_INDEXES");
    	addToMaps(TranslationObjectType.OTHEROBJECT_TYPE, "MD_OTHER_OBJECTS");
    	addToMaps(TranslationObjectType.PACKAGE_TYPE, "MD_PACKAGES");
    	addToMaps(TranslationObjectType.PRIVILEGE_TYPE, "MD_PRIVILEGES");
    	addToMaps(TranslationObjectType.PROCEDURE_TYPE, "MD_STORED_PROGRAMS");
    	addToMaps(TranslationObjectType.SCHEMA_TYPE, "MD_SCHEMAS");
    	addToMaps(TranslationObjectType.SEQUENCE_TYPE, "MD_SEQUENCES");
    	addToMaps(TranslationObjectType.SYNONYM_TYPE, "MD_SYNONYMS");
    	addToMaps(TranslationObjectType.TABLE_TYPE, "MD_TABLES");
    	addToMaps(TranslationObjectType.TABLESPACE_TYPE, "MD_TABLESPACES");
    	addToMaps(TranslationObjectType.TRIGGER_TYPE, "MD_TRIGGERS");
    	addToMaps(TranslationObjectType.USER_TYPE, "MD_USERS");
    	addToMaps(TranslationObjectType.USERDATATYPE_TYPE, "MD_USER_DEFINED_DATA_TYPES");
    	addToMaps(TranslationObjectType.VIEW_TYPE, "MD_VIEWS");
    }
    
    /**
     * Creates each map on first use and records the pair in both directions.
     */
    private static void addToMaps(TranslationObjectType objType, String metadataType) {
    	if (s_dbObjectToMDTypeMap == null) {
    		s_dbObjectToMDTypeMap = new HashMap<TranslationObjectType, String>();
    	}
    	if (s_mdTypeToRosettaTypeMap == null) {
    		s_mdTypeToRosettaTypeMap = new HashMap<String, TranslationObjectType>();
    	}
    	s_dbObjectToMDTypeMap.put(objType, metadataType);
    	s_mdTypeToRosettaTypeMap.put(metadataType, objType);
    }
    
    /**
     * Returns the id of the same-typed copy of originalId in the derived connection, or null if
     * there is no record.
     */
    public static DBObjectId findObjectCopy(PersistenceManager manager, DBObjectId originalId, String mdType, DBObjectId connectionId) throws SQLException {
    	return runFindQuery(manager, originalId, mdType, connectionId, QUERY_FIND_OBJECT_COPY);
    }
    
    /**
     * Follows the derivative record from the object to its copy in the connection, loading the
     * copy by its recorded derived type; returns null if there is none.
     */
    public static PersistableObject findPersistableCopy(PersistenceManager manager, PersistableObject persistableObject, DBObjectId connectionId) throws SQLException, PersistenceException, NoSuchObjectException {
    	return runPOQuery(manager, persistableObject.getKey(), persistableObject.getObjectType(), connectionId, QUERY_FIND_PERSISTABLE_OBJECT_COPY);
    }
    
    /**
     * Same as findPersistableCopy, but in the opposite direction, from a derived object back to
     * its source.
     */
    public static PersistableObject findPersistableOrigional(PersistenceManager manager, PersistableObject persistableObject, DBObjectId connectionId) throws SQLException, PersistenceException, NoSuchObjectException {
    	return runPOQuery(manager, persistableObject.getKey(), persistableObject.getObjectType(), connectionId, QUERY_FIND_PERSISTABLE_OBJECT_ORIGIONAL);
    }
    
    /**
     * Binds the object id, type and connection, then loads the object named by the first row's id
     * and type columns, which are columns 1 and 2 in both of the queries passed here. With no rows
     * it returns null. Wrapping the result set in a CloseableResultSet lets the finally block
     * close it, even if loading throws.
     */
    private static PersistableObject runPOQuery(PersistenceManager manager, DBObjectId persistableObjectId, String mdType, DBObjectId connectionId, String Query) throws SQLException, PersistenceException, NoSuchObjectException {
    	PersistableObject persistableObject = null;
    	CloseableResultSet crs = null;
    	try {
    		PreparedStatement ps = manager.getPreparedStatement(Query);
    		
    		
    		ps.setLong(1, persistableObjectId.getId());
    		ps.setString(2, mdType);
    		ps.setLong(3, connectionId.getId());
    		
    		
    		ResultSet rs = ps.executeQuery();
    		crs = new CloseableResultSet(null, rs);
    		PersistenceUtility utility = PersistenceUtility.getInstance(manager);
    		
    		if (rs.next()) {
    			DBObjectId copyId = new DBObjectId(rs.getLong(1));
    			
        		persistableObject = utility.loadPersistableObject(copyId, rs.getString(2));
        	}
    		
    		
    	} finally {
    		if (crs != null) {
    			crs.close();
    		}
    	}
    	
    	return persistableObject;
    }
    
    /**
     * The queries used here take four parameters, with mdType bound twice so the source and
     * derived types must be equal. Returns the first row's id, or null when no row matches.
     */
    private static DBObjectId runFindQuery(PersistenceManager manager, DBObjectId originalId, String mdType, DBObjectId connectionId, String QUERY) throws SQLException {
    	DBObjectId copyId = null;
    	CloseableResultSet crs = null;
    	try {
    		PreparedStatement ps = manager.getPreparedStatement(QUERY);
    		
    		
    		ps.setLong(1, originalId.getId());
    		ps.setString(2, mdType);
    		ps.setString(3, mdType);
    		ps.setLong(4, connectionId.getId());
    		
    		ResultSet rs = ps.executeQuery();
    		crs = new CloseableResultSet(null, rs);
    		if (rs.next()) {
        		copyId = new DBObjectId(rs.getLong(1));
        	}
    	} finally {
    		if (crs != null) {
        		crs.close();
        	}
    	}
    	

    	return copyId;
    }
    
    /**
     * Returns the source id of a same-typed derived object, or null.
     */
    public static DBObjectId findOriginalObject(PersistenceManager manager, DBObjectId copyId, String mdType, DBObjectId connectionId) throws SQLException {
    	return runFindQuery(manager, copyId, mdType, connectionId, QUERY_FIND_ORIGINAL_OBJECT);
    }
    
    /**
     * Maps a view to its copy in the connection. A missing record raises NoCopyFoundException, and
     * SQL errors are rethrown as PersistenceException; the find methods below follow the same
     * pattern.
     */
    public static MdView findViewCopy(MdView origView, PersistenceManager manager, DBObjectId connectionId) throws PersistenceException, NoSuchObjectException, NoCopyFoundException {
    	try {
	    	DBObjectId viewId = findObjectCopy(manager, 
				   origView.getKey(),
				   "MD_VIEWS", //$NON-NLS-1$
				   connectionId);
	    	
	    	if(viewId == null)
	    		throw new NoCopyFoundException("MD_VIEWS", origView);  //$NON-NLS-1$
	    	
	    	return MdView.retrieveExistingInstance(manager, viewId);
	    	
    	} catch (SQLException e) {
    		throw new PersistenceException(e);
    	}
    }
    
    /**
     * Same pattern, following a derived table back to its source table.
     */
    public static MdTable findOriginalTable(MdTable table, PersistenceManager manager, DBObjectId connectionId) throws PersistenceException, NoSuchObjectException, NoCopyFoundException {
       	try {
	    	DBObjectId original = findOriginalObject(manager,
				        				table.getKey(),
					        			"MD_TABLES", //$NON-NLS-1$
					        			connectionId);
	    	
	    	if (original == null)
	    		throw new NoCopyFoundException("MD_TABLES", table); //$NON-NLS-1$
	    	
	    	return MdTable.retrieveExistingInstance(manager, original);
	    	
		} catch (SQLException e) {
    		throw new PersistenceException(e);
    	}
    }
    
    /**
     * Same pattern for connections, so it relies on a MD_CONNECTIONS derivative record existing in
     * the given connection.
     */
    public static MdConnection findOriginalConnection(MdConnection connection, PersistenceManager manager, DBObjectId connectionId) throws PersistenceException, NoSuchObjectException, NoCopyFoundException {
       	try {
	    	DBObjectId original = findOriginalObject(manager,
				        				connection.getKey(),
					        			"MD_CONNECTIONS", //$NON-NLS-1$
					        			connectionId);
	    	
	    	if (original == null)
	    		throw new NoCopyFoundException("MD_CONNECTIONS", connection); //$NON-NLS-1$
	    	
	    	return MdConnection.retrieveExistingInstance(manager, original);
	    	
		} catch (SQLException e) {
    		throw new PersistenceException(e);
    	}
    }
    
    /**
     * Same pattern, going from a source constraint to its copy; the local variable holds the
     * copy's id despite its name.
     */
    public static MdConstraint findConstraintCopy(MdConstraint origConst, PersistenceManager manager, DBObjectId connectionId) throws PersistenceException, NoSuchObjectException, NoCopyFoundException {
       	try {
	    	DBObjectId original = findObjectCopy(manager,
				        				origConst.getKey(),
					        			"MD_CONSTRAINTS", //$NON-NLS-1$
					        			connectionId);
	    	
	    	if (original == null)
	    		throw new NoCopyFoundException("MD_CONSTRAINTS", origConst); //$NON-NLS-1$
	    	
	    	return MdConstraint.retrieveExistingInstance(manager, original);
	    	
		} catch (SQLException e) {
    		throw new PersistenceException(e);
    	}
    }
    
    /**
     * Same pattern, following a derived constraint back to its source.
     */
    public static MdConstraint findOriginalConstraint(MdConstraint constraint, PersistenceManager manager, DBObjectId connectionId) throws PersistenceException, NoSuchObjectException, NoCopyFoundException {
       	try {
	    	DBObjectId original = findOriginalObject(manager,
				        				constraint.getKey(),
					        			"MD_CONSTRAINTS", //$NON-NLS-1$
					        			connectionId);
	    	
	    	if (original == null)
	    		throw new NoCopyFoundException("MD_CONSTRAINTS", constraint); //$NON-NLS-1$
	    	
	    	return MdConstraint.retrieveExistingInstance(manager, original);
	    	
		} catch (SQLException e) {
    		throw new PersistenceException(e);
    	}
    }
    
    /**
     * Same pattern, going from a source stored program to its copy.
     */
    public static MdStoredProgram findProgramCopy(MdStoredProgram storedProgram, PersistenceManager manager, DBObjectId connectionId) throws PersistenceException, NoSuchObjectException, NoCopyFoundException {
       	try {
	    	DBObjectId original = findObjectCopy(manager,
				        				storedProgram.getKey(),
					        			"MD_STORED_PROGRAMS", //$NON-NLS-1$
					        			connectionId);
	    	
	    	if (original == null)
	    		throw new NoCopyFoundException("MD_STORED_PROGRAMS", storedProgram); //$NON-NLS-1$
	    	
	    	return MdStoredProgram.retrieveExistingInstance(manager, original);
	    	
		} catch (SQLException e) {
    		throw new PersistenceException(e);
    	}
    }
    
    /**
     * Same pattern, going from a source trigger to its copy.
     */
    public static MdTrigger findTriggerCopy(MdTrigger trigger, PersistenceManager manager, DBObjectId connectionId) throws PersistenceException, NoSuchObjectException, NoCopyFoundException {
       	try {
	    	DBObjectId original = findObjectCopy(manager,
				        				trigger.getKey(),
					        			"MD_TRIGGERS", //$NON-NLS-1$
					        			connectionId);
	    	
	    	if (original == null)
	    		throw new NoCopyFoundException("MD_TRIGGERS", trigger); //$NON-NLS-1$
	    	
	    	return MdTrigger.retrieveExistingInstance(manager, original);
	    	
		} catch (SQLException e) {
    		throw new PersistenceException(e);
    	}
    }
    
    
    /**
     * Names of 30 characters or fewer are returned unchanged. A 40-character name becomes its
     * first 12 characters, then 6 random letters, then its last 12, which is exactly 30. Because
     * of the random part, two calls with the same long name give different results. The identifier
     * must not be null.
     */
    public static String generateName(String identifier) 
    {           

        if (identifier.length() > MAX_ORACLE_IDENTIFIER_LENGTH) 
        {
            StringBuffer sb = new StringBuffer(identifier.substring(0, 12)); 
            sb.append(randomChars( 6)); 
            sb.append(identifier.substring(identifier.length() - 12, identifier.length()));//get last 12 chars of identifier   
            return sb.toString();                 
        } else 
        {
            return identifier;
        }
    }
    
    /**
     * Each character picks an offset from 0 to 25 and a case from the parity of a random number
     * between 0 and 9999, so the result contains only the letters A-Z and a-z.
     */
    private static String randomChars(int numChars) 
    {
        StringBuffer sb = new StringBuffer(); 

        for (int i = 0; i < numChars; i++) 
        {
            
            int val = (int)(Math.random() * 26) ; 

            boolean upperCase = ((int)(Math.random() * 10000)) % 2 == 0;

            if (upperCase) 
            {
                sb.append((char)('A' + val));   
            } else 
            {
                sb.append((char)('a' + val));   
            }
        }

        return sb.toString();
    }
    
    /**
     * Folds the MD_SCHEMAS derivative rows into one entry per DERIVED_ID. Whenever the id changes,
     * the entry built so far is stored and a new one begun. For example, rows (MD_CATALOGS, db1,
     * db1_dbo, 7), (MD_SCHEMAS, dbo, ..., 7), (MD_CATALOGS, db2, db2, 9) give two entries, the
     * first holding db1, dbo and db1_dbo. No rows gives an empty array.
     */
    public static CoalescedSchemaInfo[] getCoalascedSchema(PersistenceManager manager, DBObjectId connectionId) throws PersistenceException{
    	PreparedStatement ps = null;
		ResultSet rs = null;
		long currentId = -1;
		ArrayList list = new ArrayList();
		CoalescedSchemaInfo csi = new CoalescedSchemaInfo();
		
		try {
			ps = manager.getPreparedStatement(QUERY_COALASCED_CATALOGS);
			ps.setLong(1, connectionId.getId());
			rs = ps.executeQuery();
			while(rs.next()){
				long derivedId = rs.getLong(4);
				if (currentId != -1) {
					if (derivedId != currentId) {
						list.add(csi);
						csi = new CoalescedSchemaInfo();						
						currentId = derivedId;
					} 
				} else {
					currentId = derivedId;
				}	
				
				// A catalog source row supplies both the original catalog name and the derived
				// schema's new name; any other source type supplies only the original schema name.
				if(rs.getString(1).equals("MD_CATALOGS")){
					csi.m_originalCatalogName = rs.getString(2);
					csi.m_derivedSchemaName = rs.getString(3);
				} else {
					csi.m_originalSchemaName = rs.getString(2);
				}
			}
			// The final group is stored here because the loop stores a group only when the next id
			// begins; the -1 check skips this when there were no rows.
			if (currentId != -1) {
				list.add(csi);
			}
		} catch (SQLException e) {
			throw new PersistenceException(e);
		} finally{
	    	  	       
	        CloseableResultSet.close(null, rs);		    
		}
    	
    	return (CoalescedSchemaInfo[])list.toArray(new CoalescedSchemaInfo[list.size()]);
    }
    
    
    /**
     * Iterates derivative records whose identifier was changed, excluding catalogs, connections
     * and schemas; the condition is passed as text for DerivativesIterator to apply.
     */
    public static DerivativesIterator getTransformedIdentifiers(PersistenceManager manager, DBObjectId connectionId) {
    	return new DerivativesIterator(manager, connectionId, "DERIVED_TYPE != 'MD_CATALOGS' AND DERIVED_TYPE != 'MD_CONNECTIONS' " +
    			"AND DERIVED_TYPE != 'MD_SCHEMAS' AND NEW_IDENTIFIER != ORIGINAL_IDENTIFIER");
    }
    
    /**
     * NUMBER with 10 and 2 gives "NUMBER(10, 2)" and with 10 and null gives "NUMBER(10)". A null
     * or zero precision gives just the name, and the scale is then ignored even if set.
     */
    public static String toDataTypeString(String dataType, Integer precision, Integer scale) {
	    StringBuilder builder = new StringBuilder();
	    builder.append(dataType);
	    if ((precision != null) && (precision.intValue() != 0)) {
	      builder.append('(');
	      builder.append(precision);
	      if ((scale != null) && (scale.intValue() != 0)) {
	        builder.append(", ");
	        builder.append(scale);
	      }
	      builder.append(')');
	    }
	    return builder.toString();
	  }
    
    /**
     * Logs each index in the original connection that has no derived copy, passing index and table
     * names as parameters of the message key.
     */
    public static void logDroppedIndexesConstraintClash(PersistenceManager manager, DBObjectId origConnId, DBObjectId derivedConnectionId, Logger logger) throws PersistenceException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {           
            ps = manager.getPreparedStatement(QUERY_INDEX_CONSTRAINT_CLASHES);
            ps.setLong( 1, origConnId.getId());
            ps.setLong( 2, derivedConnectionId.getId());
            rs = ps.executeQuery();  
            while (rs.next()) {
    			String indexName = rs.getString(1);
    			String tableName = rs.getString(2);	
    			
    			logger.log(Level.INFO, "Convert.DROPPEDCONSTRAINTINDEX", new Object[]{indexName, tableName});    			
    		}          
        } catch (SQLException e) {
            throw new PersistenceException(e);   
        } finally {
	        CloseableResultSet.close(null, rs);
        }
    } 
    
    /**
     * Logs each DUPIND index with a clickable link to the index recorded as its derivative. If
     * that index cannot be loaded, the failure is logged and the entry is still written, with a
     * null target in the link.
     */
    public static void logRemovedDuplicateIndexes(PersistenceManager manager, DBObjectId origConnId, Logger logger) throws PersistenceException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = manager.getPreparedStatement(QUERY_DROPPED_DUPLICATE_INDEXES);
            ps.setLong(1, origConnId.getId());
            rs = ps.executeQuery();
            while (rs.next()) {
        		String tableName = rs.getString(1);
        		String originalIndexName = rs.getString(2);
        		String derivedIndexName = rs.getString(3);
        		long indexId = rs.getLong(4); 
        					
        		MdIndexe derivedIndex = null;
				try {
					derivedIndex = MdIndexe.retrieveExistingInstance(manager, new DBObjectId(indexId));
				} catch (NoSuchObjectException e) {
					MigrationLogUtil.logThrowable(Messages.getString("ConvertUtils.33")+derivedIndexName, Messages.getString("ConvertUtils.34"), e);
				}
				ClickableLogInfo clickableLogInfo = new ClickableLogInfo(derivedIndex, Messages.getString("ConvertUtils.36"));
        		logger.log(Level.INFO, "Convert.DROPPEDDUPLICATEINDEX", new Object[]{originalIndexName, tableName, derivedIndexName, clickableLogInfo});
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);      
        } finally {
	        CloseableResultSet.close(null, rs);
        }
    }
    
    /**
     * Logs one entry, with table and index name, for each source index recorded with reason
     * NCLOBIND.
     */
    public static void logDroppedNClobIndexes(PersistenceManager manager, DBObjectId origConnectionId, Logger logger) throws PersistenceException{
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = manager.getPreparedStatement(QUERY_DROPPED_NCLOB_INDEXES);
            ps.setLong(1, origConnectionId.getId());
            rs = ps.executeQuery();
            while (rs.next()) {
        		String tableName = rs.getString(1);
        		String indexName = rs.getString(2);
        		
        		logger.log(Level.INFO, 
        			"Convert.NCLOBINDEXDROPPED", new Object[]{tableName, indexName}); //$NON-NLS-1$
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);      
        } finally {
	        CloseableResultSet.close(null, rs);
        }
    }
    
    /**
     * Logs each INVDTTYPE column with its new type rendered by toDataTypeString.
     */
    public static void logAutoChangedDataTypes(PersistenceManager manager, DBObjectId origConnectionId, Logger logger) throws PersistenceException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = manager.getPreparedStatement(QUERY_AUTO_DATAYTPE_CHANGES);
            ps.setLong(1, origConnectionId.getId());
            rs = ps.executeQuery();
            while (rs.next()) {
        		String tableName = rs.getString(1);
        		String columnName = rs.getString(2);
        		String columnType = rs.getString(3);
        		// getInt returns 0 for SQL NULL, so wasNull, called right after each read, is what
        		// turns a missing precision or scale into null rather than 0.
        		Integer precision = new Integer(rs.getInt(4));
        		if (rs.wasNull()) {
        			precision = null;
        		}
        		Integer scale = new Integer(rs.getInt(5));
        		if (rs.wasNull()) {
        			scale = null;
        		}
        		
        		logger.log(Level.INFO, "Convert.DATATYPECHANGED", new Object[]{tableName, columnName, toDataTypeString(columnType, precision, scale)}); 
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);      
        } finally {
	        CloseableResultSet.close(null, rs);
        }
    }
    
    /**
     * Returns the new identifier of the first derivative record in the connection with this
     * original name. An SQL NULL value or any SQLException gives null.
     */
    public static String getChangedIdentifierName(String origIdentifier, PersistenceManager manager, DBObjectId connectionId) {
    	PreparedStatement ps = null;        
        String result = null;      
        try { 
            ps = manager.getPreparedStatement(QUERY_NEW_IDENTIFIER); 
            ps.setString(1,  origIdentifier);
            ps.setLong(2, connectionId.getId());
            
            ResultSet rs = ps.executeQuery();
            rs.next();
            result = rs.getString(1); 
            if ( rs.wasNull() ) result = null; 
      } catch (SQLException ex ) {
            // return unchanged result if an error occurs              
      
      } 
      return result; 
    }

    /**
     * Same as getChangedIdentifierName, but ignores records whose derived type is MD_CONNECTIONS.
     */
    public static String getChangedIdentifierNameExceptConn(String origIdentifier, PersistenceManager manager, DBObjectId connectionId) {
        PreparedStatement ps = null;        
        String result = null;      
        try { 
            ps = manager.getPreparedStatement("select new_identifier from md_derivatives where original_identifier = ? and DERIVED_CONNECTION_ID_FK = ? and derived_type <> 'MD_CONNECTIONS'"); 
            ps.setString(1,  origIdentifier);
            ps.setLong(2, connectionId.getId());
            
            ResultSet rs = ps.executeQuery();
            rs.next();
            result = rs.getString(1); 
            if ( rs.wasNull() ) result = null; 
      } catch (SQLException ex ) {
            // return unchanged result if an error occurs              
      
      } 
      return result; 
    }    
}
