package oracle.dbtools.migration.convert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectHierarchy;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdMigrParameter;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.ParameterIterator;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;
import oracle.dbtools.migration.parser.ext.ExtStringTemplate;
import oracle.dbtools.migration.translation.api.IHierarchicalTranslationNameScope;
import oracle.dbtools.migration.translation.api.IStatementObjectNameScopeEntity;
import oracle.dbtools.migration.translation.api.ITranslationContext;
import oracle.dbtools.migration.translation.api.components.TranslationDataType;
import oracle.dbtools.migration.translation.api.components.TranslationParameter;
import oracle.dbtools.migration.translation.api.exceptions.TranslationObjectNotFoundException;
import oracle.dbtools.migration.translation.api.objects.TranslationColumn;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;
import oracle.dbtools.migration.translation.api.objects.TranslationDatabase;
import oracle.dbtools.migration.translation.api.objects.TranslationObjectType;
import oracle.dbtools.migration.translation.api.prefs.TranslationPreferences;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.preferences.ConfigurationData;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.ide.config.Preferences;

/**
 * This is a context for a group of translations. The idea is that given an instance of this context,
 * you can perform a whole series of translations.
 *
 */
public class TranslationContext implements ITranslationContext {

	public static final int DEFAULT_MAX_ENTRIES = 500;

	/**
	 * Six parameters: connection id, then captured schema, main object type, main object name,
	 * object type and object name.
	 */
	private String CAPT_TO_CONV_NAME_QUERY =
		"select conschemaname, conmainobjname, conmainobjtype, conobjname, conobjtype from  mgv_derived_details "
			+ "where conconnid = ? and capschemaname= ? and capmainobjtype = ? and capmainobjname = ? and capobjtype = ? and capobjname = ?";
	private static final String QUERY_TRANSFORMED_OBJECTS = "SELECT src_type, original_identifier, new_identifier" +
			" FROM md_derivatives" +
			" WHERE transformed IS NOT NULL" +
			" AND src_type = derived_type AND derived_connection_id_fk = ? ORDER BY src_type";
	/**
	 * Parameters in order: connection id, source type, original identifier.
	 */
	private static final String QUERY_FIND_DERIVED_OBJECT = "SELECT new_identifier" +
			" FROM md_derivatives" +
			" WHERE transformed IS NOT NULL" +
			" AND src_type = derived_type AND derived_connection_id_fk = ?" +
			" AND src_type = ? AND original_identifier = ?";
	/**
	 * Parameters in order: connection id, source type, new identifier.
	 */
	private static final String QUERY_REVERSE_FIND_DERIVED_OBJECT = "SELECT original_identifier" +
			" FROM md_derivatives" +
			" WHERE transformed IS NOT NULL" +
			" AND src_type = derived_type AND derived_connection_id_fk = ?" +
			" AND src_type = ? AND new_identifier = ?";

	private DBObjectId m_connectionId;
	private String m_defaultSchema;
	private PersistenceManager m_persistenceManager;
	private DataTypeConversionMap m_conversionMap;
	/**
	 * Values last for the life of the context until clearInfoKey; a repeated key replaces the
	 * earlier value.
	 */
	private HashMap<String, String> m_infoKeyValue = new HashMap<String, String>();
	private HashMap<String, Integer> m_dynamicObjectsIncrement = new HashMap<String,Integer>();
	private HashMap<String, String> m_dynamicObjectOwners = new HashMap<String,String>();
	/**
	 * Null until a view order is determined or set; setUseViewList(false) resets it to null.
	 */
	private LinkedList<Long> m_viewGenOrderList = null;
	private boolean m_useViewList = true;
	private ObjectIdentifierTranslationCache	m_objectNameEntityCache;
	private String EMULATIONPACKAGENAME = null;

	/**
	 * create a translation context.
	 */
	public TranslationContext(PersistenceManager pm, DBObjectId connectionId, int maxNumTranslations, DBObjectId projectId) throws PersistenceException {
		super();
				
		// The connection id must be set before the conversion map is loaded below, which reads it
		// through getConnectionId.
		setConnectionId(connectionId);
		setPersistenceManager(pm);
		
		/*
		 * We need to load the type conversion map.
		 */
		m_conversionMap = ConvertUtils.getPersistedMap(getPersistenceManager(), getConnectionId());
	}

	/**
	 * create a translation context and initialize cache if required
	 */
	public TranslationContext(PersistenceManager pm, DBObjectId connectionId, int maxNumTranslations, DBObjectId projectId, boolean useCache) throws PersistenceException {
		this(pm, connectionId, maxNumTranslations, projectId);
		if(useCache) {
			// initCache runs in the constructor, before any lookup.
			m_objectNameEntityCache = new ObjectIdentifierTranslationCache(connectionId);
			m_objectNameEntityCache.initCache();
		}
	}

	protected void setConnectionId(DBObjectId connectionId) {
		m_connectionId = connectionId;
	}

	protected void setPersistenceManager(PersistenceManager pm) {
		m_persistenceManager = pm;
	}

	public IHierarchicalTranslationNameScope newHierarchicalTranslationNameScope() {
		return new HierarchicalTranslationNameScope();
	}

	public IStatementObjectNameScopeEntity newStatementObjectNameScopeEntity(
			String objType, String objName,
			String alias, boolean isSource) {
		return new StatementObjectNameScopeEntity(objType, objName, alias, isSource);
	}

	/*
	 * Looks the converted name up in the cache; only supported when the cache is enabled.
	 */
	@Override
	public ObjectNameEntity getTransformedObjectIdentifier(
			String capSchemaName, String capMainObjType, String capMainObjName, String capObjType,
			String capObjName) throws Exception {
		// Without the cache this method throws instead of querying;
		// getTransformedObjectIdentifierForce falls back to the repository.
		if(m_objectNameEntityCache != null) {
			return m_objectNameEntityCache.getTransformedObjectIdentifier(
					capSchemaName, capMainObjType, capMainObjName, capObjType,
					capObjName);
		}
		throw new PersistenceException("Not Supported Exception");
	}

	@Override
	public ObjectNameEntity getTransformedObjectIdentifierForce(
			String capSchemaName, String capMainObjType, String capMainObjName, String capObjType, String capObjName) throws Exception {
		// With no cache this skips getTransformedObjectIdentifier, which would throw, and goes
		// straight to the repository. A cache miss also falls through to the repository.
		ObjectNameEntity ret = m_objectNameEntityCache == null ? null : getTransformedObjectIdentifier(capSchemaName, capMainObjType, capMainObjName, capObjType,
				capObjName);
		if(ret == null) {
			// optimization - by calling this, we are bypassing the cache lookup again which is absolutely unnecessary
			ret = fetchTransformedObjectIdentifier(capSchemaName, capMainObjType, capMainObjName, capObjType, capObjName);
		}
		return ret;
	}

	/*
	 * Queries the repository for the converted name of a captured object.
	 */
	private synchronized ObjectNameEntity fetchTransformedObjectIdentifier(
			String capSchemaName, String capMainObjType, String capMainObjName, String capObjType, String capObjName) throws PersistenceException {
		ObjectNameEntity ret = null;
		// This local hides the field, so the query runs on the connection of MigrationAddin's
		// persistence manager, not on the one given to the constructor. The method is
		// synchronized, so concurrent calls on one context run one at a time.
		PersistenceManager m_persistenceManager = MigrationAddin.getPersistenceManager();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String convSchemaName = null;
		String convMainObjName = null;
		String convMainObjType = null;
		String convObjName = null;
		String convObjType = null;
		Connection conn = m_persistenceManager.getConn();

		// Without a connection no query runs and null is returned.
		if (conn != null) {
            try {
                ps = conn.prepareStatement(CAPT_TO_CONV_NAME_QUERY);
                ps.setLong(1, m_connectionId.getId());
                // All five names are upper-cased before binding, so the lookup ignores case; a
                // null argument throws NullPointerException here.
                ps.setString(2, capSchemaName.toUpperCase());
                ps.setString(3, capMainObjType.toUpperCase());
                ps.setString(4, capMainObjName.toUpperCase());
                ps.setString(5, capObjType.toUpperCase());
                ps.setString(6, capObjName.toUpperCase());

                rs = ps.executeQuery();

                // Only the first matching row is used; no row gives null.
                if (rs.next()) {
                    convSchemaName = rs.getString(1);
                    convMainObjName = rs.getString(2);
                    convMainObjType = rs.getString(3);
                    convObjName = rs.getString(4);
                    convObjType = rs.getString(5);
                    ret = new ObjectNameEntity(convSchemaName, convMainObjName, convMainObjType, convObjName,
                            convObjType, true);
                }
            } catch (SQLException e) {
                throw new PersistenceException(e);
            } finally {
                try {
                    if (ps != null) {
                        ps.close();
                    }
                    if (rs != null) {
                        rs.close();
                    }
                } catch (SQLException e) {
                }
            }
       }
		return ret;
	}

	/*
	 * the connection for which this context was created.
	 */
	public DBObjectId getConnectionId() {
		return m_connectionId;
	}

	public PersistenceManager getPersistenceManager() {
		return m_persistenceManager;
	}

	/*
	 * finds the derived name for a given original name
	 * TODO Should this use isActive() instead of isTransformed() in the query?
	 */
	protected String findDerivedName(String originalIdentifier, String derivedType) throws PersistenceException {
		return mdQuery(originalIdentifier, derivedType, QUERY_FIND_DERIVED_OBJECT);
	}

	/* finds the original name for a given derived name
	 * @param derivedName
	 * @return original name or null if not found
	 * @throws PersistenceException
	 */
	protected String reverseLookup(String derivedName, String derivedType) throws PersistenceException {
		return mdQuery(derivedName, derivedType, QUERY_REVERSE_FIND_DERIVED_OBJECT);
	}

	/* queries the database for the derived or original name with given query
	 * @return derived or original name or null if not found
	 * @throws PersistenceException
	 */
	protected String mdQuery(String name, String derivedType, String sql ) throws PersistenceException {
		CloseableResultSet crs = null;
		String ret = null;
		try {
			// Both queries bind connection id, type and name in that order. Only rows marked
			// transformed whose source and derived types match are seen, and only the first row's
			// value is returned, or null when there is none.
			PreparedStatement ps = getPersistenceManager().getPreparedStatement(sql);
			ps.setLong(1, getConnectionId().getId());
			ps.setString(2, derivedType);
			ps.setString(3, name);
			ResultSet rs = ps.executeQuery();
			crs = new CloseableResultSet(null, rs);
            if (rs.next()) {
            	ret = rs.getString(1);
            }
		} catch (SQLException e) {
			throw new PersistenceException(e);
		} finally {
			if(crs != null) {
				crs.close();
			}
		}

		return ret;
	}

	/* sets the omwb obj in the ref object
	 */
	public void completeSourceObject(TranslationDBObjectReference tobr, Object clientObject) throws TranslationObjectNotFoundException {
		/*
		 * the goal here is to place the omwb object in the translation database object reference.
		 */
		if (clientObject instanceof PersistableObject) {
			DBObjectHierarchy dbhier = new DBObjectHierarchy((PersistableObject) clientObject, getPersistenceManager());
			PersistableObject replacement;
			// Runs first so that missing server, database and owner parts are filled from the
			// client object before the comparisons below.
			syncObjectWithCallerHierarchy(tobr, dbhier);

			try {
				/*
				 * if the depth is greater than the depth of the client object, we have to adapt...
				 */
				if( ( tobr.getDatabaseName() != null && !dbhier.getCatalog().getCatalogName().equalsIgnoreCase(tobr.getDatabaseName()) )
						|| (tobr.getOwnerName() != null && !dbhier.getSchema().getName().equalsIgnoreCase(tobr.getOwnerName()))){
					// The database matches, so the owner must differ and the search starts from
					// the catalog; otherwise it starts from the connection by catalog name.
					if(dbhier.getCatalog().getCatalogName().equalsIgnoreCase(tobr.getDatabaseName())){
						replacement = getPeristableObject(dbhier.getCatalog(), tobr);
					} else {
						replacement = getPeristableObject(dbhier.getConnection(), tobr);
					}
				} else {
					// Both parts match the client object, so the object is looked up in the client
					// object's schema.
					replacement = getPersistableObject(dbhier.getSchema(), tobr);
				}
			} catch (Exception e) {
				// Any lookup failure, including a missing catalog or schema, is reported as not
				// found.
				throw new TranslationObjectNotFoundException();
			}
			// replacement is null for unsupported types; the reference's type is then left
			// unchanged because getRosettaObjectType returns null.
			tobr.setOMWBObj(replacement);

			TranslationObjectType rot = getRosettaObjectType(replacement);
			if (rot != null)
				tobr.setType(rot);
		} else {
			// Client objects that are not PersistableObject are rejected.
			throw new TranslationObjectNotFoundException();
		}

		return;
	}

	/*
	 * Add in location information that the User didn't put in
	 * In other words, try to qualify the reference with server,database,owner
	 */
	private void syncObjectWithCallerHierarchy(TranslationDBObjectReference tobr, DBObjectHierarchy dbhier) {
		try{
			if(tobr.getServerName() == null){
				// Parts are filled in order server, database, owner; an exception stops the rest,
				// leaving them null.
				tobr.setServerName(dbhier.getConnection().getHost());
			}
			if(tobr.getDatabaseName() == null){
				tobr.setDatabaseName(dbhier.getCatalog().getCatalogName());
			}
			if(tobr.getOwnerName() == null){
				tobr.setOwnerName(dbhier.getSchema().getName());
			}
		} catch(Exception e){
			//Try to complete the call, even though we don't know the whole hierarchy
		}
	}

	private PersistableObject getPeristableObject(MdConnection conn, TranslationDBObjectReference tor) throws PersistenceException, NoSuchObjectException{
		PersistableObject replacement = null;
		PersistenceUtility pu = PersistenceUtility.getInstance(getPersistenceManager());
		replacement = getPeristableObject((MdCatalog)pu.loadPersistableObject(
				pu.getIdForCatalog(conn.getKey(), tor.getDatabaseName())
				, "MD_CATALOGS"), tor);
		return replacement;
	}

	private PersistableObject getPeristableObject(MdCatalog cat, TranslationDBObjectReference tor) throws PersistenceException, NoSuchObjectException{
		PersistableObject replacement = null;
		PersistenceUtility pu = PersistenceUtility.getInstance(getPersistenceManager());
		DBObjectId schemaId = pu.getIdForSchema(cat.getKey(), tor.getOwnerName());
		// An unknown owner gives null instead of an exception.
		if(schemaId != null){
			return getPersistableObject(
					(MdSchema) pu.loadPersistableObject(schemaId, "MD_SCHEMAS")
					, tor);			
		}
		return replacement;
	}

	private PersistableObject getPersistableObject(MdSchema schema, TranslationDBObjectReference tor) throws PersistenceException, NoSuchObjectException{
		PersistableObject target = null;
		
		DBObjectId table = null;
		PersistenceUtility pu = PersistenceUtility.getInstance(getPersistenceManager());
		// A reference without a type resolves to null.
		if (tor.getType() == null)  {
			return null;
		}
		if(tor.getType().equals(TranslationObjectType.PROCEDURE_OR_FUNCTION_TYPE) 
				|| tor.getType().equals(TranslationObjectType.PROCEDURE_TYPE)
				|| tor.getType().equals(TranslationObjectType.FUNCTION_TYPE)){
			target = pu.loadPersistableObject(
					pu.getIdForStoredProgram(schema.getKey(), tor.getObjName())
					, "MD_STORED_PROGRAMS");

		} else if(tor.getType().equals(TranslationObjectType.TABLE_OR_VIEW_TYPE) 
				|| tor.getType().equals(TranslationObjectType.TABLE_TYPE)
				|| tor.getType().equals(TranslationObjectType.VIEW_TYPE)){
			try{
				// A failed or missing table lookup falls through to the view lookup.
				table = pu.getIdForTable(schema.getKey(), tor.getObjName());
			} catch(Exception e){
			}
			if(table != null){
				target = pu.loadPersistableObject(
						pu.getIdForTable(schema.getKey(), tor.getObjName())
						, "MD_TABLES");				
			} else {
				target = pu.loadPersistableObject(
						pu.getIdForView(schema.getKey(), tor.getObjName())
						, "MD_VIEWS");				
			}

		} else if(tor.getType().equals(TranslationObjectType.TRIGGER_TYPE)){
			target = pu.loadPersistableObject(
					pu.getIdForTrigger(schema.getKey(), tor.getObjName())
					, "MD_TRIGGERS");

		} else if(tor.getType().equals(TranslationObjectType.COLUMN_TYPE)){
			DBObjectId table_view = null;
			if(tor.getObjName() != null) {
				// Check if its a table
				try {
					// When the table is found, a failed column lookup leaves target null; when no
					// table id is obtained, the view itself is loaded, not a column.
					table_view = pu.getIdForTable(schema.getKey(), tor.getObjName());
					target = pu.loadPersistableObject(
							pu.getIdForColumn(table_view, tor.getPartName())
							, "MD_COLUMNS");
				} catch (Exception e) {
				}
				// If its not a table, try a view
				if (table_view == null) {
					target = pu.loadPersistableObject(
							pu.getIdForView(schema.getKey(), tor.getObjName())
							, "MD_VIEWS");
				}
			} else {
				target = null;
			}
		} else if(tor.getType().equals(TranslationObjectType.SCHEMA_TYPE)){
			// The schema is looked up by the reference's owner name within the given schema's
			// catalog, so the result can differ from the schema passed in.
			target = pu.loadPersistableObject(
					pu.getIdForSchema(schema.getCatalogId(), tor.getOwnerName())
					, "MD_SCHEMAS");
		} else {
			target = null;
		}
		return target;
	}
	

	/**
	 * We look up the translated name of the object in the target system.
	 */
	public TranslationDBObjectReference getTargetDBObjectReference(TranslationDBObjectReference tor, Object clientObject) throws TranslationObjectNotFoundException {

		/*
		 * There appear to be special COLUMN types returned for columns of "INSERTED" or "DELETED".
		 * Discard them here. See the TranslationColumn processing.
		 */
		if(tor.getType().equals(TranslationObjectType.COLUMN_TYPE)) {
			if(tor.getObjName() == null || tor.getObjName().equalsIgnoreCase("INSERTED") || tor.getObjName().equalsIgnoreCase("DELETED")) {
				return null;
			}
		}

		/*
		 * There appear to be cases where the user wants to just substitute an entire table for a column reference. This is the method
		 * used to determine that and handle the substitution here. It also happens in "getPersistableCopy".
		 */
		if(tor.getType().equals(TranslationObjectType.COLUMN_TYPE) && tor.getPartName().equals("*")) {
			// Changes the caller's reference in place; it stays a table-or-view reference after
			// this call.
			tor.setType(TranslationObjectType.TABLE_OR_VIEW_TYPE);
		}

		if(tor.getOMWBObj() == null) {
			// Resolution runs only once; an already attached client object is reused.
			completeSourceObject(tor, clientObject);
		}

		PersistableObject target = null;
		PersistableObject original = (PersistableObject) tor.getOMWBObj();

		try {
			target = ConvertUtils.findPersistableCopy(getPersistenceManager(), original, getConnectionId());
		} catch(Exception e) {
			// it's probably not there - no need to log to syserr
		}

		if(target == null) {
			// A missing target copy gives null, not an exception.
			return null;
		}

		DBObjectHierarchy dbhier = new DBObjectHierarchy(target, getPersistenceManager());
		TranslationDBObjectReference ret = dbhier.getTranslationDBObjectReference();

		/*
		 * DatabaseMigration needs to change the alias and the objectalias in this case, therefore we need to set them to be the same
		 * as what was in the source object reference.
		 */
		ret.setAlias(DefaultTranslationContext.createValidIdentifier(tor.getAlias(), "object"));
		ret.setObjectAlias(DefaultTranslationContext.createValidIdentifier(tor.getObjectAlias(), "object"));

		return ret;
	}

	public Object getPersistableCopy(TranslationDBObjectReference tor,
			Object clientObject) throws TranslationObjectNotFoundException {
		/*
		 * There appear to be special COLUMN types returned for columns with names qualified by "INSERTED" or "DELETED".
		 * Discard them here. See the TranslationColumn processing.
		 */
		if(tor.getType().equals(TranslationObjectType.COLUMN_TYPE) && tor.getObjName() == null) {
			// Unlike getTargetDBObjectReference, INSERTED and DELETED names are not filtered here;
			// only a missing object name is.
			return null;
		}
		
		/*
		 * There appear to be cases where the user wants to just substitute an entire table for a column reference. This is the method
		 * used to determine that and handle the substitution here. It also happens in "getTargetDBObjectReference".
		 */
		if(tor.getType().equals(TranslationObjectType.COLUMN_TYPE) && tor.getPartName().equals("*")) {
			tor.setType(TranslationObjectType.TABLE_OR_VIEW_TYPE);
		}

		if(tor.getOMWBObj() == null){
			completeSourceObject(tor, clientObject);
		}

		PersistableObject target = null;
		PersistableObject original = (PersistableObject) tor.getOMWBObj();

		try {
			target = ConvertUtils.findPersistableCopy(getPersistenceManager(), original, getConnectionId());
		} catch (Exception e) {
			//Uses a return call of null to indicate there is no copy of the object, 
			//rather than throwing an exception.
		}

		return target;

	}

	public static TranslationObjectType getRosettaObjectType(PersistableObject po) {
		if (po == null)
			return null;
		String type = po.getObjectType();
		TranslationObjectType ret = null;
		if (type.equalsIgnoreCase("MD_TABLES")) {
			ret = TranslationObjectType.TABLE_TYPE;
		} else if (type.equalsIgnoreCase("MD_VIEWS")) {
			ret = TranslationObjectType.VIEW_TYPE;
		} else if (type.equalsIgnoreCase("MD_TRIGGERS")) {
			ret = TranslationObjectType.TRIGGER_TYPE;			
		} else if (type.equalsIgnoreCase("MD_INDEXES")) {
			ret = TranslationObjectType.INDEX_TYPE;
		} else if (type.equalsIgnoreCase("MD_SEQUENCES")) {
			ret = TranslationObjectType.SEQUENCE_TYPE;			
		} else if (type.equalsIgnoreCase("MD_STORED_PROGRAMS")) {
			// Only FN, IF and TF, in any case, map to functions; a null code and every other code
			// map to procedures.
			if( ((MdStoredProgram) po).getProgramtype() == null ) {
				ret = TranslationObjectType.PROCEDURE_TYPE;
			} else if( ((MdStoredProgram) po).getProgramtype().equalsIgnoreCase("FN") ||
					   ((MdStoredProgram) po).getProgramtype().equalsIgnoreCase("IF") ||
					   ((MdStoredProgram) po).getProgramtype().equalsIgnoreCase("TF") ) {
				ret = TranslationObjectType.FUNCTION_TYPE;
			} else if( ((MdStoredProgram) po).getProgramtype().startsWith("P")) {
				ret = TranslationObjectType.PROCEDURE_TYPE;
			} else {// default value
				ret = TranslationObjectType.PROCEDURE_TYPE;
			}
		} else if (type.equalsIgnoreCase("MD_CONSTRAINTS")) {
			ret = TranslationObjectType.CONSTRAINT_TYPE;
		} else if (type.equalsIgnoreCase("MD_COLUMNS")) {
			ret = TranslationObjectType.COLUMN_TYPE;
		} else if (type.equalsIgnoreCase("MD_SCHEMAS")) {
			ret = TranslationObjectType.SCHEMA_TYPE;
		}
		// Repository types not listed above give null.
		return ret;
	}

	public void completeSourceColumn(TranslationColumn tc, Object clientObject)
			throws TranslationObjectNotFoundException {
	}

	public TranslationDatabase getExpectedTargetDatabase(Object clientObject) {
		return null;
	}

	public ArrayList<TranslationDBObjectReference> getObjectsDependentOnThisSource(TranslationDBObjectReference obj)
			throws TranslationObjectNotFoundException {
		return null;
	}

	public ArrayList<TranslationDBObjectReference> getObjectsDependentOnThisTarget(TranslationDBObjectReference obj)
			throws TranslationObjectNotFoundException {
		return null;
	}

	public ArrayList<TranslationColumn> getSourceColumns(TranslationDBObjectReference reference) throws TranslationObjectNotFoundException {

		/*
		 * There appear to be special COLUMN types returned for columns with names qualified by "INSERTED" or "DELETED".
		 * Discard them here. See the TranslationDBObjectReference processing.
		 */
		if(reference.getType().equals(TranslationObjectType.COLUMN_TYPE) && reference.getObjName() == null) {
			return null;
		}

		// The reference's own client object is passed as clientObject, so it must already be a
		// PersistableObject or TranslationObjectNotFoundException is thrown.
		completeSourceObject(reference, reference.getOMWBObj());
		PersistableObject tableView = (PersistableObject) reference.getOMWBObj();
		TranslationDataType translationDataType;

		ArrayList<TranslationColumn> columns = new ArrayList<TranslationColumn>();
		try {
			CloseableIterator iter = PersistenceUtility.getInstance(getPersistenceManager()).getColumnsForTableId(tableView.getKey());
			while (iter.hasNext()) {
				MdColumn mdColumn = (MdColumn)iter.next();
				translationDataType = new TranslationDataType(mdColumn.getColumnType());
				// Source columns carry only name and data type, with no index or default.
				columns.add(new TranslationColumn(new TranslationDBObjectReference(null, null, null, null, mdColumn.getColumnName(), TranslationObjectType.COLUMN_TYPE, null), translationDataType));
			}
			return columns;
		} catch (PersistenceException e) {
			// Repository failures are logged and give null, not an empty list.
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return null;
	}

	public TranslationDatabase getSourceDatabase(Object clientObject)
			throws TranslationObjectNotFoundException {
		return null;
	}

	public ArrayList<TranslationDBObjectReference> getSourceObjectsThisDependsOn(
			TranslationDBObjectReference obj)
			throws TranslationObjectNotFoundException {
		return null;
	}

	public ArrayList<TranslationParameter> getSourceParameters(
			TranslationDBObjectReference sp)
			throws TranslationObjectNotFoundException {
		/*
		 * This can be the same as the target parameters I think...
		 */
		return getParameters(sp);
	}

	public ArrayList<TranslationParameter> getTargetParameters(
			TranslationDBObjectReference sp)
			throws TranslationObjectNotFoundException {
		/*
		 * This can be the same as the source parameters I think...
		 */
		return getParameters(sp);
	}

	/*
	 * There is no indication in Rosetta as to when it uses the target connection
	 * or the source connection. Looking at the code, it will first call it at the source
	 * connection and if that doesn't work it calls it at the target connection.  
	 */
	public ArrayList<TranslationParameter> getParameters(
			TranslationDBObjectReference sp)
			throws TranslationObjectNotFoundException {
		ArrayList<TranslationParameter> params = new ArrayList<TranslationParameter>();
		TranslationParameter tp;
		ParameterIterator pi = null;
		try {
			// The reference must already carry a PersistableObject. A failure here returns null,
			// while a program without parameters returns an empty list.
			pi = new ParameterIterator(getPersistenceManager(), ((PersistableObject) sp.getOMWBObj()).getKey());
		} catch (PersistenceException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}

		if(pi == null) {
			return null;
		}

		MdMigrParameter po;
		while(pi.hasNext()) {
			po = (MdMigrParameter) pi.next();
			tp = new TranslationParameter();
			// A stored value of 1 marks the parameter as extra; any other value does not.
			tp.setExtra(po.getParamExisting().intValue()==1?true:false);
			tp.setName(po.getParamName());
			tp.setParamPosition(po.getParamOrder());
			tp.setParamType(po.getParamType());
			tp.setDataType(new TranslationDataType(po.getParamDataType()));
			tp.setDefaultValueStr(po.getDefaultValue());

			params.add(tp);
		}

		return params;
	}
	
	public ArrayList<TranslationColumn> getTargetColumns(TranslationDBObjectReference reference) throws TranslationObjectNotFoundException {

		/*
		 * There appear to be special COLUMN types returned for columns with names qualified by "INSERTED" or "DELETED".
		 * Discard them here. See the TranslationColumn processing.
		 */
		if(reference.getType().equals(TranslationObjectType.COLUMN_TYPE) && reference.getObjName() == null) {
			return null;
		}
		
		// As in getSourceColumns, the attached client object must be persistable.
		completeSourceObject(reference, reference.getOMWBObj());
		PersistableObject tableView = null;
		PersistableObject original = (PersistableObject) reference.getOMWBObj();

		try {
			// Columns come from the target copy, so a source without a copy gives null.
			tableView = ConvertUtils.findPersistableCopy(getPersistenceManager(), original, getConnectionId());
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}

		if(tableView == null) {
			return null;
		}

		TranslationDataType translationDataType;

		ArrayList<TranslationColumn> columns = new ArrayList<TranslationColumn>();

		try {
			CloseableIterator iter = PersistenceUtility.getInstance(getPersistenceManager()).getColumnsForTableId(tableView.getKey());
			while (iter.hasNext()) {
				MdColumn mdColumn = (MdColumn)iter.next();
				String identity = mdColumn.getIdentityClause();
				translationDataType = new TranslationDataType(mdColumn.getColumnType());
				TranslationColumn tc = new TranslationColumn(new TranslationDBObjectReference(null, null, null, null, mdColumn.getColumnName(), TranslationObjectType.COLUMN_TYPE, null), translationDataType);
				// A non-null identity clause becomes the column's default value.
				if (identity != null)
					tc.setDefaultValue(identity);
				tc.setColumnIndex(mdColumn.getColumnOrder());
				columns.add(tc);
			}
			return columns;
		} catch (PersistenceException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return null;
	}

	public TranslationDataType getTargetDataType(TranslationDataType srcDataType, Object target) {
		/*
		 * Check what the conversion context returns....
		 */
		DataTypeSpecification dts;
		TranslationDataType tdt;
		String dataTypeName = srcDataType.getDataType();
		Integer precision = null;
		Integer scale = null;

		try{
			// Missing or unparseable precision and scale become null instead of failing. Example:
			// precision "10" and scale "max" give 10 and null.
			precision = Integer.valueOf(srcDataType.getPrecision());
		} catch(Exception e){
			precision = null;
		}
		try{
			scale = Integer.valueOf(srcDataType.getScale());
		} catch(Exception e){
			scale = null;
		}

		dts = new DataTypeSpecification(dataTypeName, precision, scale);
		dts = m_conversionMap.mapDataType(dts);
		if(dts == null) {
			// Types the conversion map cannot map give null.
			return null;
		}

		tdt = new TranslationDataType(dts.getName());
		if (dts.getPrecision() != null)
			tdt.setPrecision(dts.getPrecision().toString());
		if (dts.getScale() != null)
			tdt.setScale(dts.getScale().toString());
		// The schema is copied from the source type unchanged.
		tdt.setSchema(srcDataType.getSchema());

		return tdt;
	}

	public ArrayList<TranslationDBObjectReference> getTargetObjectsThisDependsOn(
			TranslationDBObjectReference obj)
			throws TranslationObjectNotFoundException {
		return null;
	}

	public TranslationPreferences getTranslationPreferences(Object clientObject) {
		return getStaticTranslationPreferences(clientObject);
	}

	public static TranslationPreferences getStaticTranslationPreferences(Object clientObject) {

		TranslationPreferences prefs = new TranslationPreferences();
		
		// _preferencesOn is static, so enablePreferences switches this for every context; when it
		// is off, a default TranslationPreferences is returned.
		if(_preferencesOn) {
			prefs.setFormatMask(getFormatMaskPreference());
			prefs.setQueryAssignmentPreference(getQueryAssignmentPreference());
			prefs.setGenerateEntireEmulationPkg(getGenerateEntireEmulationPkg());
			prefs.setIsQuotedIdentifierOnSQLServer(getIsQuotedIdentifierOnSQLServer());
			prefs.setIsQuotedIdentifierOnSybase(getIsQuotedIdentifierOnSybase());
			prefs.setUseCompoundTrigger(getUseCompoundTrigger());
			prefs.setIs12c(is12c());
		}
		return prefs;
	}

	private static boolean is12c() {
		// Unlike the other getters, this one has no guard for an unavailable preference store.
		boolean is12c = MigrationConfig.getInstance(Preferences.getPreferences()).getMigrate12c();
		return is12c;
	}
	
	private static boolean getUseCompoundTrigger() {
		boolean useCompoundTrigger = false;
		// Any failure reads as false.
		try {
			useCompoundTrigger = ConfigurationData.getInstance(Preferences.getPreferences()).useCompoundTrigger();
		} catch (Exception e) {
			// do nothing
		}
		return useCompoundTrigger;
	}
	
	
	private static boolean getIsQuotedIdentifierOnSQLServer() {
		Preferences prefs = null;
		try{
			prefs = Preferences.getPreferences();
		}catch(Exception e){
			// When the preference store is unavailable, by Exception or Error, SQL Server defaults
			// to quoted identifiers on, while Sybase below defaults to off.
			return true;
		} catch (Error e) {
			return true;			
		}
		
		boolean isQuotedIdentifierOnSQLServer = MigrationConfig.getInstance(prefs).isQuotedIdentifierOnSQLServer();
		return isQuotedIdentifierOnSQLServer;
	}
	
	private static boolean getIsQuotedIdentifierOnSybase() {
		Preferences prefs = null;
		try{
			prefs = Preferences.getPreferences();
		}catch(Exception e){
			return false;
		} catch (Error e) {
			return false;			
		}
		
		boolean isQuotedIdentifierOnSybase = MigrationConfig.getInstance(prefs).isQuotedIdentifierOnSybase();
		return isQuotedIdentifierOnSybase;
	}

	private static String getFormatMaskPreference() {
		Preferences prefs = null;
		try{
			prefs = Preferences.getPreferences();
		}catch(Exception e){
			return null;
		} catch (Error e) {
			return null;			
		}
		
		String formatMask = ConfigurationData.getInstance(prefs).getDateFormat();
		return formatMask;
	}
	
	private static String getQueryAssignmentPreference() {
		Preferences prefs = null;
		try{
			prefs = Preferences.getPreferences();
		}catch(Exception e){
			return null;
		} catch (Error e) {
			return null;			
		}

		String queryAssignmentPreference = ConfigurationData.getInstance(prefs).getQueryAssignment();
		return queryAssignmentPreference;
	}

	public static boolean getGenerateEntireEmulationPkg() {
		return MigrationAddin.getMigrationConfig().getGenerateEntireEmulationPkg();
	}

	public ArrayList<String> getEmulationFuncsForSchema(Object owner) {
		DBObjectId schemaID = (DBObjectId)owner;
		PersistenceUtility pu = PersistenceUtility.getInstance(getPersistenceManager());
		try {
			// owner must be a DBObjectId; repository failures give null.
			return pu.getEmulationFuncsForSchema(schemaID);
		} catch (PersistenceException e) {
			// do nothing
		}
		return null;
	}
	
	public ArrayList<String> getEmulationFuncsForConnection(Object owner)
	{
		DBObjectId connectionID = (DBObjectId)owner;
		PersistenceUtility pu = PersistenceUtility.getInstance(getPersistenceManager());
		try {
			return pu.getEmulationFuncsForConnection(connectionID);
		} catch (PersistenceException e) {
			// do nothing
		}
		return null;
	}

	public String getInfoKeyValue(String key) {
		return m_infoKeyValue.get(key);
	}

	@Override
	public void addInfoKeyValue(String key, String value) {
		m_infoKeyValue.put(key, value);
	}

	@Override
	public void clearInfoKey() {
		m_infoKeyValue.clear();
	}

	public void setPreferences(TranslationPreferences prefs) {
	}
	
	/**
	 * We need to save the dynamic table names, because they are supposed to be consistent in a single conversion session. We also makes sure that we guarantee using unique tables
	 * for different items.
	 *
	 * 1. check if it exists already in the hashtable and return it if it is present
	 * 2. otherwise generate a new unique name
	 */
	public String getExistingDynamicName(String identifierName, TranslationDBObjectReference tor) {
		String dynamicName=null;

		// A hit returns the stored name without advancing the counter; a miss always creates and
		// records a new name.
		if (m_dynamicObjectOwners.containsKey(getDynamicKey(identifierName,tor))) {
			dynamicName = m_dynamicObjectOwners.get(getDynamicKey(identifierName,tor));
		} else {
			dynamicName = getNewDynamicName(identifierName,  tor);
		}
		return dynamicName;
	}

	private String getDecentName(String identifierName) {
		// Only the leading run of '#' is removed. Example: "##t#1" gives "t#1".
		return subStringUpTo(identifierName.replaceFirst("^#+",""), 27);
	}

	/* guid for a source identifier of a source object
	 * @return guid
	 */
	private String getDynamicKey(String identifierName, TranslationDBObjectReference tor) {
		// The key is the client object's key, ":" and the identifier. References without a client
		// object share the "UNKNOWN" prefix, so the same identifier in any of them maps to one
		// name.
		return (((PersistableObject)tor.getOMWBObj())!=null?((PersistableObject)tor.getOMWBObj()).getKey()+":"+identifierName:"UNKNOWN"+":"+identifierName);
	}

	/*
	 * get a unique object name based on the object tor info that we have
	 */
	public String getNewDynamicName(String identifierName, TranslationDBObjectReference tor) {
		tor.getIdentifierName();
		String mnemonic = "tt";
		// getDecentName strips leading '#' characters and cuts to 27; this cuts again to 24.
		// Example: "##orders" gives "orders", so the name becomes "tt_orders".
		String  preId = subStringUpTo(getDecentName(identifierName), 24);

		String  dynamicName = mnemonic+"_"+preId;

		// The counter is keyed by the generated base name, not by the source object, so two
		// objects using the same temporary name get "tt_orders" and then "tt_orders_2".
		int i=getUniqueNumber(dynamicName);

		// for first use no number, 2 onwards append a number
		if (i!=1) {
			dynamicName += "_"+i;
		}
		//update our memory
		m_dynamicObjectOwners.put(getDynamicKey(identifierName, tor),dynamicName);
		return dynamicName;
	}

	private String subStringUpTo(String from, int length) {
		String ret = from;;
		//Make sure the object name is not too long
		if (from.length() > length){
			ret = from.substring(0, length);
		}
		return ret;
	}

	private int getUniqueNumber(String dynamicName) {
		// The first use of a base name yields 1, each further use the previous count plus one; the
		// new count is stored before returning.
		int i = 1;
		if (getDynamicObjects().containsKey(dynamicName)) {
			i = getDynamicObjects().get(dynamicName)+1;
		}
		setDynamicObjects(dynamicName, i);
		return i;
	}

	private HashMap<String, Integer> getDynamicObjects() {
		return m_dynamicObjectsIncrement;
	}

	private void setDynamicObjects(String dynamicName, int i) {
		if (m_dynamicObjectsIncrement.containsKey(dynamicName)) {
			m_dynamicObjectsIncrement.remove(dynamicName);
		}
		getDynamicObjects().put(dynamicName, i);
	}

	@Override
	public LinkedList<Long> getViewGenOrderList() {
		return m_viewGenOrderList;
	}

	public void setViewGenOrderList(LinkedList<Long> viewGenOrderList) {
		m_viewGenOrderList = viewGenOrderList;
	}

	public void setUseViewList(boolean useViewList) {
		m_useViewList = useViewList;

		/*
		 * Clear out the list if it is not used.
		 */
		if(m_useViewList == false) {
			m_viewGenOrderList = null;
		}
	}

	public boolean getUseViewList() {
		return m_useViewList;
	}

	/**
	 * Set up the view list, which is the order that views must be generated. The view list that we generate is a LinkedList
	 * containing the ids of the target views. So we compose this list and then pass it to the translator to help it guide
	 * which view to generate first (so it will have the dependencies).
	 */
	public void determineViewGenerationOrder(TranslationDBObject tdbo, ExtStringTemplate dependency) {
		PersistenceManager pm = getPersistenceManager();
		PersistenceUtility pu = PersistenceUtility.getInstance(pm);
		LinkedList<Long> list = getViewGenOrderList();
		DBObjectId connectionId = getConnectionId();

		if(list == null) {
			// The list is created lazily and stored in the field, so later calls add to the same
			// list.
			list = m_viewGenOrderList = new LinkedList<Long>();
		}

		// tdbo must hold an MdView as its client object, or the cast fails.
		MdView viewToBeGenerated = (MdView) tdbo.getOMWBObj();

		MdView targetViewToBeGenerated = null;
		try {
			targetViewToBeGenerated = ConvertUtils.findViewCopy(viewToBeGenerated, pm, connectionId);
		} catch (Exception e) {
			// no target copy of the view, so the list cannot be trusted
			setUseViewList(false);
			return;
									
		}
		
		MdSchema sourceViewSchema = MdSchema.getExistingInstance(viewToBeGenerated.getSchemaId());
		
		// Index 1 is the second-to-last dotted part, compared with the source view's schema name.
		// Example: "HR.EMP_V" gives "HR" here and "EMP_V" for index 0.
		String dependsOnCatalogName = getQualifiedPartName(dependency.toString(), 1);
		
		/*
		 * The qualifier is set only when the name is qualified with a schema name.
		 */
		if(dependsOnCatalogName != null && !dependsOnCatalogName.equalsIgnoreCase(sourceViewSchema.getName())) {
			// schema names do not match, so return. TODO should get an INFO message going here to indicate we could not honor dependencies.
			return;
		}

		// The last dotted part is the name looked up as a view in the source view's schema.
		String dependsOnSchemaName = getQualifiedPartName(dependency.toString(), 0);
		DBObjectId dependsOnViewObjectId = null;
		
		if(dependsOnSchemaName == null) {
			// No object name, so return. TODO should get an INFO message going here to indicate we could not honor dependencies.
			return;
		} 
		
		try{
			dependsOnViewObjectId = pu.getIdForView(sourceViewSchema.getKey(), dependsOnSchemaName);
		} catch(PersistenceException e){
			//this could be a table instead of a view, not a huge deal
			insertIntoList(list, targetViewToBeGenerated.getKey().getId(), -1);
			return;
		}
														
		MdView dependsOnView = null;
		try {
			dependsOnView = ConvertUtils.findViewCopy(MdView.getExistingInstance(dependsOnViewObjectId), pm, connectionId);
		} catch (Exception e) {
			// we cannot trust the list. disable now.											
			setUseViewList(false);
			return;
																									
		}
		
		// The list holds the ids of the target copies, not of the source views.
		if(!insertIntoList(list, targetViewToBeGenerated.getKey().getId(), dependsOnView.getKey().getId())) {
			setUseViewList(false);
			return;
		}
	}

	/**
	 * Keeps each view id after the id it depends on, so generating views in list order creates
	 * dependencies first. A dependent of -1 or less means no dependency and is never inserted.
	 * Returns false only when both ids are already present and l sits before its dependency; the
	 * caller then disables the list.
	 */
	private boolean insertIntoList(LinkedList<Long> list, long l, long dependent) {
		int listPosition = -1;
		int listPositionDependent = -1;

		if(list.isEmpty()) {
			/*
			 * Assume that the referenced object should go into the list first.
			 */
			list.addFirst(l);
			// The dependency goes in front of l. Example: empty list, l=7, dependent=3 gives [3,
			// 7].
			if(dependent > 0) {
				list.addFirst(dependent);
			}
			return true;
		}

		// Positions come from indexOf, so a repeated id reports its first occurrence.
		for(long v : list) {
			if(v == l) {
				listPosition = list.indexOf(v);
			}
		}

		for(long v : list) {
			if(v == dependent) {
				listPositionDependent = list.indexOf(v);
			}
		}

		if(listPosition < 0  && listPositionDependent < 0) {
			/*
			 * If both are not defined, we can insert both. But dependent first...
			 */
			list.addFirst(l);
			if(dependent > 0) {
				list.addFirst(dependent);
			}			
			return true;
		} else if(listPosition < 0 && listPositionDependent >= 0) {
			// Places l directly after its dependency. Example: list [3, 5], l=7, dependent=3 gives
			// [3, 7, 5].
			list.add(listPositionDependent+1, l);
			return true;
		} else if(listPosition >= 0 && listPositionDependent < 0) {
			// l is already present, so putting the dependency at the front keeps it ahead of l
			// wherever l is.
			if(dependent > 0) {
				list.addFirst(dependent);
			}
			return true;
		} else if(listPosition >= 0 && listPositionDependent >= 0) {
			/*
			 * Let's see whether it gets inserted in the list in the right order or not. Dependent has to have
			 * been inserted before us, otherwise it is not going to work. However, we cannot check for that as
			 * we cannot reorder dependencies.
			 */
			if(listPosition > listPositionDependent) {
				// Both ids are present with the dependency first, so the list is left as it is.
				return true;
			} 
		}
		/*
		 * Something is wrong. We could not insert it in the right place.
		 */
		return false;
	}

	/**
	 * Determine the index from the last of the parts to get from qualified name, e.g. 0 for table name. 1 for schema, 2 for catalog.
	 *
	 * @param name
	 * @param index
	 * @return the part name or null if it does not exist.
	 */
	private String getQualifiedPartName(String name, int index) {
		// Parts are counted from the end. Example: "CAT.SCH.OBJ" gives OBJ for 0, SCH for 1, CAT
		// for 2 and null for 3. A name made only of dots splits into no parts, and index 0 then
		// returns the name unchanged.
		String[] parts = name.split("\\."); 
		if(parts.length == 0 && index == 0) {
			return name;
		} else {
			if(index > parts.length - 1) {
				return null;
			} else {
				return parts[(parts.length - 1) - index];
			}
		}
	}

	/*
	 * Change the name back to a canonical version: quotes are removed and the name is upper cased, as identifiers are
	 * treated as case insensitive, before looking up the changed name.
	 */
	public String getChangedIdentifierName(String name) {
		// Quotes become spaces and only outer spaces are trimmed. Example: "\"Emp\"" gives EMP,
		// and "\"a\".\"b\"" gives "A . B".
		return ConvertUtils.getChangedIdentifierNameExceptConn(name.replaceAll("\"", " ").trim().toUpperCase(),getPersistenceManager(),getConnectionId());
	}

	public String getEmulationPackageName() {
		// Null until setEmulationPackageName is called.
		return EMULATIONPACKAGENAME;
	}

	/**
	 * The package name that should be used for emulations.
	 */
	public void setEmulationPackageName(String emulationPackageName) {
		EMULATIONPACKAGENAME = emulationPackageName;
	}

	public String getDefaultSchema() {
		return m_defaultSchema;
	}

	@Override
	public void setDefaultSchema(String m_defaultSchema) {
		this.m_defaultSchema = m_defaultSchema;
	}

	@Override
	public String toString() {
		return "TranslationContext";
	}

	private static boolean _preferencesOn = true;

	/**
	 * Static flag: affects all instances, not just this one.
	 */
	public void enablePreferences(boolean state) {
		_preferencesOn = state;
	}

}
