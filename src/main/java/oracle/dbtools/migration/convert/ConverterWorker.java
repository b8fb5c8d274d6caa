/*
 * Converts a captured source model into a target model in stages. runConvert copies the source
 * connection through the MIGRATION database package, renames identifiers, maps datatypes and
 * column defaults, then translates check constraints, views, stored programs and triggers with the
 * platform translator and builds per-schema emulation packages. It finishes with identity,
 * platform-specific, clash and trigger-rewrite passes. Progress goes to listeners as
 * ConvertEvents, and a cancel seen at a checkpoint deletes the converted connection. A marker
 * string passed to updateStatistics after the early stages lets a worker built on that converted
 * connection resume at code translation, and a done-set plus a stack of in-progress ids stop
 * repeated or recursive translation when the translator calls back into translate.
 */
package oracle.dbtools.migration.convert;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.AdditionalProperty;
import oracle.dbtools.metadata.persistence.ClobHelper;
import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.DerivativesIterator;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdDerivative;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdMigrParameter;
import oracle.dbtools.metadata.persistence.MdPackage;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdSequence;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.MgvAllSchemasRec;
import oracle.dbtools.metadata.persistence.MgvAllStoredProgramsRec;
import oracle.dbtools.metadata.persistence.MgvAllTableTriggersRec;
import oracle.dbtools.metadata.persistence.MgvAllViewTriggersRec;
import oracle.dbtools.metadata.persistence.MgvAllViewsRec;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.metadata.persistence.PropertyBasedPersitableObjectIterator;
import oracle.dbtools.metadata.persistence.TextIndexesIterator;
import oracle.dbtools.migration.core.Cancelable;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.core.util.MultiLevelLogManager;
import oracle.dbtools.migration.parser.helper.TranslationHelper;
import oracle.dbtools.migration.persistence.MigrGenerationOrder;
import oracle.dbtools.migration.translation.api.ITranslationContext;
import oracle.dbtools.migration.translation.api.ITranslationLogging;
import oracle.dbtools.migration.translation.api.ITranslationManager;
import oracle.dbtools.migration.translation.api.ITranslationMetaData;
import oracle.dbtools.migration.translation.api.ITranslator;
import oracle.dbtools.migration.translation.api.TranslationResult;
import oracle.dbtools.migration.translation.api.TranslationSession;
import oracle.dbtools.migration.translation.api.components.TranslationParameter;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;
import oracle.dbtools.migration.translation.api.objects.TranslationObjectType;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;
import oracle.dbtools.migration.workbench.core.logging.ClickableLogInfo;
import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.ide.config.Preferences;
import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.STRUCT;

/**
 * Implements Cancelable so a caller can stop a run through signalCancel, and ITranslationManager
 * so the worker can pass itself to every translate call as the manager that answers isTranslated,
 * isTranslating and translate.
 */
public class ConverterWorker implements Cancelable, ITranslationManager {	

    /**
     * Selects the id and default of every column with a non-null default whose table belongs to
     * the connection bound to the single parameter; transformDefaults binds the converted
     * connection id.
     */
    private static final String QUERY_COLS_WITH_DEFAULTS =
        "SELECT ID,DEFAULT_VALUE FROM MD_COLUMNS WHERE TABLE_ID_FK IN " + 
        "(SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = ?) AND " + 
        "DEFAULT_VALUE IS NOT NULL";

    /**
     * These four statements read and rewrite the COMMENTS of one table or column row by ID;
     * processTableColComment picks the table pair or the column pair from its boolean flag.
     */
    private static final String SELECT_COMMENTS_QUERY_RENAMED_TABLES    =
        "SELECT COMMENTS FROM MD_TABLES WHERE ID=?";

    private static final String SELECT_COMMENTS_QUERY_RENAMED_COLS      =
        "SELECT COMMENTS FROM MD_COLUMNS WHERE ID=?";

    private static final String UPDATE_COMMENTS_QUERY_RENAMED_TABLES    =
        "UPDATE MD_TABLES SET COMMENTS=? WHERE ID=?";

    private static final String UPDATE_COMMENTS_QUERY_RENAMED_COLS      =
        "UPDATE MD_COLUMNS SET COMMENTS=? WHERE ID=?";

    /**
     * Markers handed to updateStatistics: HALFCONVERTED after the copy, identifier, datatype and
     * default stages, FULLCONVERTED at the end. isFullConvertRequired looks for HALFCONVERTED in
     * the converted connection's comments to decide whether a run can resume at code translation.
     */
    private static final String HALFCONVERTED                  =
      "/*HALF CONVERTED*/";
    public static final String FULLCONVERTED                  =
      "/*CONVERTED COMPLETE*/";

    /**
     * Holds the cancel flag; signalCancel sets it and shouldCancel reads it at each checkpoint and
     * inside each translation loop.
     */
    private ConvertContext               m_context               =
      new ConvertContext();
    private PersistenceManager           m_persistenceManager;
    private MdConnection                 m_convertedConnection;
    private Converter                    m_platformConverter;
    private DBObjectId                   m_sourceConnectionId;
    private DBObjectId                   m_convertedConnectionId;
    private ConvertAudience              m_audience;
    private TranslationSession           m_translationSession;
    private DBObjectId                   m_mapId;
    /**
     * Next generation order number handed out by storeGenerationOrder; it starts at 0 for each
     * worker and grows by one per call.
     */
    private int                          m_generationOrder;
    /**
     * Both sets are created at the start of runConvert and are null before it, which
     * setSourceTranslated and storeGenerationOrder check before touching them.
     */
    private HashSet<DBObjectId>          m_translatedTargetObjects; //KEY OF TARGET OBJECTS FOR ORDER PURPOSES
    private HashSet<DBObjectId>          m_translatedSourceObjects; //KEY OF SOURCE OBJECTS SO WE DON'T EXPEND ENERGY REPEATING WORK				  
    /**
     * Chooses the value 2 or 1 for the fourth TRANSFORM_DATATYPES argument; nothing in this class
     * sets it to false.
     */
    private boolean                      m_targettingMultibyte   =
      true;
    /**
     * Ids of source objects whose translation is under way, innermost on top. Each
     * translateIndividual method pushes before doing any work and pops in its finally block, so
     * isTranslating can refuse to re-enter an object already on the stack.
     */
    private Stack<Long>                  m_translatingObjects    =
      new Stack<Long>();
    private MigrationObjectFilterList m_filterList;
    private static Logger                s_logger                =
        Logger.getLogger("oracle.dbtools.migration.workbench.core." + //$NON-NLS-1$
        "MigrationLogResourceBundle", "oracle.dbtools.migration.workbench." + //$NON-NLS-1$ //$NON-NLS-2$
        "core.MigrationLogResourceBundle"); //$NON-NLS-1$ //$NON-NLS-2$    

    /**
     * Created in transformCodeSegments and passed to every translate call; it writes through
     * m_translationLogManager, whose per-object entries are committed after each successful
     * translation.
     */
    private ITranslationLogging           m_translationLogging    =
      null;
    
    private MultiLevelLogManager          m_translationLogManager =
        new MultiLevelLogManager();
    
    /**
     * Entries are schema.name of the trigger's table or view, or the bare trigger name when that
     * lookup fails; the list is handed to the translator when emulation packages are built, so
     * triggers must be translated before packages.
     */
    private ArrayList<String>             m_tableAndViewTriggers   =
            new ArrayList<String>();                                           //WILL CONTAIN ALL
                                                                               //THE NAMES OF TABLE
                                                                               //AND VIEWS ON
                                                                               //WHICH TRIGGERS
                                                                               //HAVE BEEN GENERATED
									       //AT POINT OF PACKAGE
									       //GENERATION

    /**
     * Creates a worker that converts the model of the given source connection.
     */
    public ConverterWorker(PersistenceManager mgr,
            DBObjectId sourceConnectionId, Converter converter,
            DBObjectId mapId, MigrationObjectFilterList filterList) throws PersistenceException
    {
      // The converted connection stays unset here, so a worker from this constructor always runs
      // the full conversion and copyModel supplies the connection.
      this.setPersistenceManager(mgr);
      this.setSourceConnectionId(sourceConnectionId);
      this.setPlatformConverter(converter);
      this.setMapId(mapId);
      this.setFilterList(filterList);
      m_audience = new ConvertAudience();
      m_generationOrder = 0;
    }

    /**
    * Reuses an already existing converted connection.
    * 
     * @throws PersistenceException ex 
    */
    public ConverterWorker(PersistenceManager mgr,
           DBObjectId sourceConnectionId, Converter converter,
           DBObjectId mapId, MigrationObjectFilterList filterList, MdConnection converted) throws PersistenceException
   {
      // Supplying an existing converted connection lets isFullConvertRequired find the
      // HALFCONVERTED marker and resume; without the marker a fresh copy is made and replaces both
      // fields. A cancel then deletes this supplied connection through rollbackConvert.
      this(mgr, sourceConnectionId, converter, mapId, filterList);
      m_convertedConnection=converted;
      m_convertedConnectionId=m_convertedConnection.getKey();
   }
 
    private void setFilterList(MigrationObjectFilterList filterList)
    {
        this.m_filterList = filterList;
    }

    /**
     * Runs the stages in a fixed order, each working on the connection that copyModel creates or
     * the constructor supplies; transformDefaults inspects column types after transformDataTypes
     * has rewritten them. On cancel at any checkpoint it fires an event with id -1 and the stage
     * name, deletes the converted connection and returns false; it returns true once every pass
     * ran.
     */
    public boolean runConvert() throws PersistenceException, ConvertException
    {
      ConvertEvent event = new ConvertEvent(
        19, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
      this.getAudience().fireListeners(event);
      // A cancel this early happens before any copy, so rollbackConvert can only delete a
      // connection given to the constructor.
      if (shouldCancel())
      {
        event = new ConvertEvent(-1, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
        getAudience().fireListeners(event);
        rollbackConvert();
        return false;

      }
      // Fresh sets for each run; the resume branch refills the source set from the database before
      // translation starts.
      m_translatedTargetObjects = new HashSet<DBObjectId>();
      m_translatedSourceObjects = new HashSet<DBObjectId>();
      
      if(this.isFullConvertRequired()){
    	  
	      // copyModel stores the new connection and its id in the fields and renames it; every
	      // stage below works on that copy, never on the source model.
	      this.m_convertedConnectionId = copyModel();
	      if (shouldCancel())
	      {
	         event = new ConvertEvent(-1, "COPY", ""); //$NON-NLS-1$ //$NON-NLS-2$
	         getAudience().fireListeners(event);
	         rollbackConvert();
	         return false;
	      }
	      // Report failures are logged and do not stop the conversion.
	      try {
	          reportCoalascedCatalogs();
	          reportRemovedIndexes();
	      } catch (Exception ex) {
	          MigrationLogUtil.logThrowable(ex.getLocalizedMessage(), Messages.getString("ConverterWorker.12"), ex); //$NON-NLS-1$
	      }
	      

	      // Identifier Transformation
	      this.transformIdentifiers();
	      
	        
	      // apply colunm and table names to comments column
	      addCommentForTransformedColTabs();
	      
	      if (shouldCancel())
	      {
	         event = new ConvertEvent(-1, "IDENTIFIER TRANSFORM", ""); //$NON-NLS-1$ //$NON-NLS-2$
	         getAudience().fireListeners(event);
	         rollbackConvert();
	         return false;

	      }
	      
	      try {
	          this.reportTransformedIdentifiers();
	      } catch (Exception ex) {
	          MigrationLogUtil.logThrowable(ex.getLocalizedMessage(), Messages.getString("ConverterWorker.15"), ex); //$NON-NLS-1$
	      }
	
	      // Datatype Transformation
	      this.transformDataTypes();
	      if (shouldCancel())
	      {
	         event = new ConvertEvent(-1, "DATATYPE TRANSFORM", ""); //$NON-NLS-1$ //$NON-NLS-2$
	         getAudience().fireListeners(event);
	         rollbackConvert();
	         return false;
	      }
	
	      this.reportDataTypeTransformResults();
	
	      // default translations
	      this.transformDefaults();
	      if (shouldCancel())
	      {
	         event = new ConvertEvent(-1, "DEFAULT TRANSFORM", ""); //$NON-NLS-1$ //$NON-NLS-2$
	         getAudience().fireListeners(event);
	         rollbackConvert();
	
	         return false;
	
	      }
      }
      else{
    	  // Resume path: the copy and early transforms already ran on this connection, so only the
    	  // log session restarts and the set of finished source objects is rebuilt, letting code
    	  // translation skip them.
    	  MigrationLogUtil.startMigrationLogSession(getConvertedConnectionId());
    	  setTranslatedSourceObjects();
      }
      
      // Recorded before code translation, so a run that fails with an exception after this point
      // leaves a connection marked for resume; a cancel still deletes it.
      this.updateStatistics(HALFCONVERTED);
      getPersistenceManager().releaseCache();
      this.transformCodeSegments();
      if (shouldCancel())
      {
         event = new ConvertEvent(-1, "CODE TRANSFORM", ""); //$NON-NLS-1$ //$NON-NLS-2$
         getAudience().fireListeners(event);

         rollbackConvert();
         return false;

      }

      // A second cancel check with the IDENTITY TRANSFORM label; nothing runs between it and the
      // previous check.
      if (shouldCancel())
      {
         event = new ConvertEvent(-1, "IDENTITY TRANSFORM", ""); //$NON-NLS-1$ //$NON-NLS-2$
         getAudience().fireListeners(event);

         rollbackConvert();

         return false;

      }

      // runConvert has no further checkpoint; only checkPlatformSpecificConversions polls cancel
      // itself, and when it stops early the clash check, trigger rewrite and final marker still
      // run and true is returned.
      transformIdentityColumns();

      this.checkPlatformSpecificConversions();
      getPersistenceManager().releaseCache();
      finalClashCheck();
      
      
      rewriteTriggerText();
      
      getPersistenceManager().releaseCache();
      
      // Called with FULLCONVERTED only once every pass has finished.
      this.updateStatistics(FULLCONVERTED);

      // Reuses the event object built at the start of the method, now carrying id 20.
      event.setEventId(20);
      getAudience().fireListeners(event);
      getPersistenceManager().releaseCache();
      return true;

    }
    
    private boolean isFullConvertRequired() {
    	if(m_convertedConnection==null) return true;
    	if(m_convertedConnection.getComments()==null) return true;
    	if(m_convertedConnection.getComments().indexOf(HALFCONVERTED)!=-1) return false;
		return true;
	  }
    /**
     * Rebuilds m_translatedSourceObjects for a resumed run from four kinds of code objects; each
     * helper catches and logs its own errors, so one failing kind does not block the others.
     */
    private void setTranslatedSourceObjects() {
    	findTranslatedProcedures();
    	findTranslatedViews();
    	findTranslatedTableTriggers();
    	findTranslatedViewTriggers();
	  }

	/**
	 * Finds converted stored programs whose language is OracleSQL or FailedSQL, maps each back to
	 * its source program through ConvertUtils.findOriginalObject and adds the source key, so
	 * translateStoredPrograms skips it. Both languages count as done, so failed programs are not
	 * retried on resume. Any exception ends the scan and is logged, leaving the set partly filled.
	 */
	private void findTranslatedProcedures() {
		OracleCallableStatement ocs = null;
		ResultSet rs = null;
		long key = 0;
		String query1 = " SELECT t.\"ID\" FROM( " + 
				"SELECT \"STORED_PROGRAM_ID\" FROM mgv_all_stored_programs WHERE connection_id = ? " + 
				") v, md_stored_programs t " + 
				"WHERE  (t.language = 'OracleSQL' OR t.language ='FailedSQL') " + 
				" AND t.\"ID\" = v.STORED_PROGRAM_ID ";
				String table = "MD_STORED_PROGRAMS";
		
		try{
			ocs = (OracleCallableStatement)getPersistenceManager().getConn()
					.prepareCall(query1);
			ocs.setLong(1, m_convertedConnectionId.getId());
			rs = ocs.executeQuery();
			long no=0;
			while(rs.next()){
				key = rs.getLong(1);
				MdStoredProgram oracleSqlProgram = MdStoredProgram.retrieveExistingInstance(getPersistenceManager(), new DBObjectId(key));
				DBObjectId originalId = ConvertUtils.findOriginalObject(getPersistenceManager(), oracleSqlProgram.getKey(), table, m_convertedConnectionId);
				MdStoredProgram pOrig = MdStoredProgram.retrieveExistingInstance(getPersistenceManager(), originalId);
       			m_translatedSourceObjects.add(pOrig.getKey());
				
			}
		}catch (Exception ex) {
			   MigrationLogUtil.logThrowable(ex.getLocalizedMessage(), "ReConvert Exception", ex); //$NON-NLS-1$
	    }
		
 }
    /**
     * Same scan for views: converted views in OracleSQL or FailedSQL are mapped to their source
     * view keys, and the first exception ends the scan.
     */
    private void findTranslatedViews() {
   	 OracleCallableStatement ocs = null;
	 ResultSet rs = null;
	 long key = 0;
	 String query = " SELECT t.\"ID\" FROM( " + 
			"SELECT \"VIEW_ID\" FROM mgv_all_views WHERE connection_id = ? " + 
			") v, md_views t " + 
			"WHERE  (t.language = 'OracleSQL' OR t.language ='FailedSQL') AND t.\"ID\" = v.VIEW_ID";
			String table = "MD_VIEWS";
	 
	 try{
			ocs = (OracleCallableStatement)getPersistenceManager().getConn()
					.prepareCall(query);
			ocs.setLong(1, m_convertedConnectionId.getId());
			rs = ocs.executeQuery();
			long no=0;
			while(rs.next()){
				key = rs.getLong(1);
				MdView oracleSqlView = MdView.retrieveExistingInstance(getPersistenceManager(), new DBObjectId(key));   			
				DBObjectId originalId = ConvertUtils.findOriginalObject(getPersistenceManager(), oracleSqlView.getKey(), table, m_convertedConnectionId);
				MdView vOrig = MdView.retrieveExistingInstance(getPersistenceManager(), originalId);
       			m_translatedSourceObjects.add(vOrig.getKey());
			}
		}catch (Exception ex) {
		   MigrationLogUtil.logThrowable(ex.getLocalizedMessage(), "ReConvert Exception", ex); //$NON-NLS-1$
   }	
		
	  }

   	 /**
   	  * Same scan for table triggers, but a failure to map one trigger back to its source is
   	  * swallowed and the scan moves to the next row; only errors from the query itself end it.
   	  */
   	 private void findTranslatedTableTriggers() {
   		OracleCallableStatement ocs = null;
   		ResultSet rs = null;
   		long key = 0;
   		String query1 = " SELECT t.\"ID\" FROM( " + 
   				"SELECT \"TRIGGER_ID\" FROM mgv_all_table_triggers WHERE connection_id = ? " + 
   				") v, md_triggers t " + 
   				"WHERE  (t.language = 'OracleSQL' OR t.language ='FailedSQL') AND t.\"ID\" = v.TRIGGER_ID";
   				String table = "MD_TRIGGERS";
   		
   		try{
    			ocs = (OracleCallableStatement)getPersistenceManager().getConn()
    					.prepareCall(query1);
    			ocs.setLong(1, m_convertedConnectionId.getId());
    			rs = ocs.executeQuery();
    			long no=0;
    			
    			while(rs.next()){
    				key = rs.getLong(1);
    				MdTrigger oracleSqlTrigger = MdTrigger.retrieveExistingInstance(getPersistenceManager(), new DBObjectId(key));   				
    				try{
    					DBObjectId originalId = ConvertUtils.findOriginalObject(getPersistenceManager(), oracleSqlTrigger.getKey(), table, m_convertedConnectionId);
    					MdTrigger tOrig = MdTrigger.retrieveExistingInstance(getPersistenceManager(), originalId);
    		       			m_translatedSourceObjects.add(tOrig.getKey());
    				}catch (Exception e){
    				}
    			}

   		}catch (Exception ex) {
   			   MigrationLogUtil.logThrowable(ex.getLocalizedMessage(), "ReConvert Exception", ex); //$NON-NLS-1$
   	   }	
   		
   	  }
   	 /**
   	  * Same scan for view triggers; here any mapping failure ends the whole scan, as in the
   	  * procedure and view versions.
   	  */
   	 private void findTranslatedViewTriggers() {
    		OracleCallableStatement ocs = null;
    		ResultSet rs = null;
    		long key = 0;
    		String query1 = " SELECT t.\"ID\" FROM( " + 
    				"SELECT \"TRIGGER_ID\" FROM mgv_all_view_triggers WHERE connection_id = ? " + 
    				") v, md_triggers t " + 
    				"WHERE  (t.language = 'OracleSQL' OR t.language ='FailedSQL')" + 
    				" AND t.\"ID\" = v.TRIGGER_ID ";
    				String table = "MD_TRIGGERS";
    		
    		try{
     			ocs = (OracleCallableStatement)getPersistenceManager().getConn()
     					.prepareCall(query1);
     			ocs.setLong(1, m_convertedConnectionId.getId());
     			rs = ocs.executeQuery();
     			long no=0;
     			
     			while(rs.next()){
     				key = rs.getLong(1);
     				MdTrigger oracleSqlTrigger = MdTrigger.retrieveExistingInstance(getPersistenceManager(), new DBObjectId(key));   				
                    DBObjectId originalId = ConvertUtils.findOriginalObject(getPersistenceManager(), oracleSqlTrigger.getKey(), table, m_convertedConnectionId);
                    MdTrigger tOrig = MdTrigger.retrieveExistingInstance(getPersistenceManager(), originalId);
        			m_translatedSourceObjects.add(tOrig.getKey()); 				
     			}
     				
     		
    		}catch (Exception ex) {
    			   MigrationLogUtil.logThrowable(ex.getLocalizedMessage(), "ReConvert Exception", ex); //$NON-NLS-1$
    	   }	
    		
    	  }

	/**
	 * Runs MIGRATION.TRANSFORM_REWRITE_TRIGGER on the converted connection as the last pass; a SQL
	 * error becomes a ConvertException that leaves runConvert without a rollback.
	 */
	private void rewriteTriggerText()
            throws ConvertException
    {
        String sql = "{call ? := MIGRATION.TRANSFORM_REWRITE_TRIGGER(?)}"; //$NON-NLS-1$

        OracleCallableStatement ocs = null;

        try
        {
            ocs = (OracleCallableStatement) getPersistenceManager().getConn().prepareCall(sql);
            ocs.registerOutParameter(1, java.sql.Types.INTEGER);
            ocs.setLong(2, m_convertedConnectionId.getId());
            ocs.execute();
            long i = ocs.getLong(1);

        }
        catch (SQLException e)
        {
            throw new ConvertException(e);
        }
        finally
        {

            // Close errors are ignored so they cannot replace the exception already being thrown
            // or interrupt a successful return.
            if (ocs != null)
            {
                try
                {
                    ocs.close();
                }
                catch (Exception e1)
                {

                }
            }
        }
    }    

    /**
     * Runs MIGRATION.TRANSFORM_CLASHES on the converted connection between events 3 and 4; event 4
     * fires only when the call succeeds, and a SQL error propagates as ConvertException.
     */
    private void finalClashCheck()
            throws ConvertException
    {
        String sql = "{call MIGRATION.TRANSFORM_CLASHES(?)}"; //$NON-NLS-1$
        ConvertEvent event;
        OracleCallableStatement ocs = null;

        event = new ConvertEvent(3, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
        this.getAudience().fireListeners(event);

        try
        {
            ocs = (OracleCallableStatement) getPersistenceManager().getConn().prepareCall(sql);
            ocs.setLong(1, m_convertedConnectionId.getId());
            ocs.execute();
            event.setEventId(4);
            this.getAudience().fireListeners(event);
        }
        catch (SQLException e)
        {
            throw new ConvertException(e);
        }
        finally
        {

            if (ocs != null)
            {
                try
                {
                    ocs.close();
                }
                catch (Exception e1)
                {

                }
            }
        }
        return;
    }

    /**
     * Logs duplicate indexes first, then indexes dropped for clashing with constraints; each step
     * catches its own PersistenceException, so one failure does not skip the other.
     */
    private void reportRemovedIndexes()
    {
        reportRemovedDuplicateIndexes();
        reportRemovedConstraintIndexes();
    }
    
    private void reportRemovedDuplicateIndexes()
    {
        try
        {
            ConvertUtils.logRemovedDuplicateIndexes(getPersistenceManager(), this.getConvertedConnectionId(),
                    s_logger);
        }
        catch (PersistenceException e)
        {
            MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages.getString("ConverterWorker.28"),e); //$NON-NLS-1$
        }
    }

    private void reportRemovedConstraintIndexes()
    {
        try
        {
            ConvertUtils.logDroppedIndexesConstraintClash(getPersistenceManager(), getSourceConnectionId(),
                  getConvertedConnectionId(), s_logger);
        }
        catch (PersistenceException e)
        {
          MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages.getString("ConverterWorker.29"),e); //$NON-NLS-1$
        }
    }

    /**
     * Logs one INFO record per coalesced schema that has a non-blank original catalog name; a
     * lookup failure is logged and ends the report, and a null or empty result logs nothing.
     */
    private void reportCoalascedCatalogs()
    {

        ConvertUtils.CoalescedSchemaInfo[] infoX = null;
        try
        {
            infoX = ConvertUtils.getCoalascedSchema(getPersistenceManager(), this.getConvertedConnectionId());
        }
        catch (PersistenceException e)
        {
            MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages.getString("ConverterWorker.30"),e); //$NON-NLS-1$
            return;

        }
        if (infoX == null || infoX.length <= 0)
            return;
        for (ConvertUtils.CoalescedSchemaInfo info : infoX)
        {
          if(info.m_originalCatalogName==null ||
            info.m_originalCatalogName.trim().length()<=0)
            continue;
          s_logger.log(Level.INFO, "Convert.COALESCED", //$NON-NLS-1$
            info.getDataAsObjectArray());
        }

    }
    
    
    
   /**
    * For each transformed identifier whose type label reads Table or Column, ignoring case,
    * prepends the original name to the renamed object's stored comment through
    * processTableColComment; other types are left alone.
    */
   private void addCommentForTransformedColTabs(){
  	 
  	DerivativesIterator transformedIdentifiers=ConvertUtils.getTransformedIdentifiers(getPersistenceManager(),
      this.getConvertedConnectionId());

  ResourceBundle migrationMessages=ResourceBundle.getBundle("oracle.dbtools.migration" +
          ".workbench.core.MigrationLogResourceBundle");
  
 
  while (transformedIdentifiers.hasNext()){
     
      MdDerivative derivative=(MdDerivative) transformedIdentifiers.next();
      
      // ResourceBundle.getString throws MissingResourceException for a source type without a
      // label, which ends this method and propagates out of runConvert.
      String srcType=migrationMessages.getString(derivative.getSrcType());
      
      if(srcType.equalsIgnoreCase("Table")){
      	
    processTableColComment(derivative,true);
     }
      
      if(srcType.equalsIgnoreCase("Column")){	  
    processTableColComment(derivative,false);
      }
      
  }
   }
    
   /**
    * Reads the current comment of the renamed table or column, then writes 'ORIGINAL NAME:' plus
    * the original identifier, followed by ' , ' and the old comment when there is one. Example:
    * original ORDER with comment 'Sales orders' becomes 'ORIGINAL NAME:ORDER , Sales orders'; with
    * a null comment it is just 'ORIGINAL NAME:ORDER'. SQL errors are logged at WARNING and not
    * rethrown.
    */
   private void processTableColComment(MdDerivative derivative,boolean table) {
      
      // The derived id is the renamed object in the converted model, so the comment that changes
      // belongs to the copy and not to the source object.
      DBObjectId objectId=derivative.getDerivedId();
      long derivedId=objectId.getId();
      
      try{ 
    
      PreparedStatement pSelectStmt =null;
      PreparedStatement pStmt =null;
       
    if(table){
       
      pSelectStmt=this.getPersistenceManager().getConn().
    prepareStatement(SELECT_COMMENTS_QUERY_RENAMED_TABLES);
     }
    else{
       
      pSelectStmt=this.getPersistenceManager().getConn().
    prepareStatement(SELECT_COMMENTS_QUERY_RENAMED_COLS);          
    }
         
        pSelectStmt.setLong(1, derivedId);
        ResultSet rs = pSelectStmt.executeQuery();
         
        String previousComment = "";
        String currentComment = "";
        currentComment = "ORIGINAL NAME:" + derivative.getOriginalIdentifier();
         
        // No row is treated like an empty comment, so the update text still holds just the
        // original name.
        if(rs.next()){
      
      previousComment = rs.getString(1);
      if(previousComment == null ){
        previousComment = "";
      }
      else{
        previousComment = " , " + previousComment;
      }
      
         }
        currentComment += previousComment;
        if(table){
           
      pStmt = this.getPersistenceManager().getConn().
        prepareStatement(UPDATE_COMMENTS_QUERY_RENAMED_TABLES);
         }
        else{
           
      pStmt =this.getPersistenceManager().getConn(). 
        prepareStatement(UPDATE_COMMENTS_QUERY_RENAMED_COLS);
         } 
          
        pStmt.setString(1,currentComment);
        pStmt.setLong(2,derivedId);
        ResultSet executeQuery = pStmt.executeQuery();
        pSelectStmt.close();
        pStmt.close();
       
       }
       catch (SQLException e) {
      Logger.getLogger(
        this.getClass().getName()).log(Level.WARNING,
        e.getStackTrace()[0].toString(), e);
       }
   }
    
    
    
    /**
     * Logs one INFO entry per transformed identifier under a shared key and commits them as one
     * group under the IDENTIFIER_TRANSFORMED_HEADING header; with no derivatives it returns before
     * creating the log manager, so no heading appears.
     */
    private void reportTransformedIdentifiers()
    {
        DerivativesIterator transformedIdentifiers=ConvertUtils.getTransformedIdentifiers(getPersistenceManager(),
                this.getConvertedConnectionId());

        ResourceBundle msgResBundle=ResourceBundle.getBundle("oracle.dbtools.migration" +
                ".workbench.core.MigrationLogResourceBundle");

        if (!transformedIdentifiers.hasNext())
            return;

        MultiLevelLogManager logger=new MultiLevelLogManager();

        // A single key groups every identifier entry so commitLog writes them together under one
        // heading.
        Object key=new Object();
        do
        {

            MdDerivative derivative=(MdDerivative) transformedIdentifiers.next();
            
            String srcType=msgResBundle.getString(derivative.getSrcType());

            String reason=null;
            // The reason is chosen from the new name's length alone: more than 30 characters gives
            // the too-long reason, anything else the reserved-word reason. Example: a 31-character
            // new name gets REASON_TOO_LONG, a 10-character one REASON_RESERVED.
            if (derivative.getNewIdentifier().length()>30) // longer than 30 characters
                reason=msgResBundle.getString("REASON_TOO_LONG");
            else
                reason=msgResBundle.getString("REASON_RESERVED");
            Object[] parameters=getLogParameters(derivative, srcType, reason);
            
            logger.logMessage(key, Level.INFO, "Convert.IDENTIFIER_TRANSFORM",parameters);

            // On cancel the iterator is closed and the loop exits, but the entries gathered so far
            // are still committed below.
            if (this.shouldCancel())
            {
                transformedIdentifiers.close();
                break;
            }

        }
        while (transformedIdentifiers.hasNext());
        logger.commitLog(Level.INFO, key, "Convert.IDENTIFIER_TRANSFORMED_HEADING",
                null);
    }

    /**
     * Builds the message arguments: type label, old name, new name and reason, plus a clickable
     * link to the renamed object when its derived type is one of the eight MD tables handled
     * below. If the object cannot be loaded, the four-element array is returned and the message
     * still formats without the link.
     */
    private Object[] getLogParameters(MdDerivative derivative, String srcType, String reason)
    {
        Object[] parameters=new Object[] {srcType, derivative.getOriginalIdentifier(),
            derivative.getNewIdentifier(), reason};
        try
        {
            if ("MD_VIEWS".equals(derivative.getDerivedType()))
            {
                MdView view=MdView.retrieveExistingInstance(getPersistenceManager(), derivative.getDerivedId());
                parameters=new Object[] {srcType, derivative.getOriginalIdentifier(),
                    derivative.getNewIdentifier(), reason,new ClickableLogInfo(view,Messages.getString("ConverterWorker.42"))};

            }
            else if ("MD_STORED_PROGRAMS".equals(derivative.getDerivedType()))
            {

                MdStoredProgram program=MdStoredProgram.retrieveExistingInstance(getPersistenceManager(),
                        derivative.getDerivedId());
                parameters=new Object[] {srcType, derivative.getOriginalIdentifier(),
                    derivative.getNewIdentifier(), reason,new ClickableLogInfo(program,Messages.getString("ConverterWorker.43"))};
            }
            else if ("MD_TABLES".equals(derivative.getDerivedType()))
            {
                MdTable table=MdTable.retrieveExistingInstance(getPersistenceManager(), derivative.getDerivedId());
                parameters=new Object[] {srcType, derivative.getOriginalIdentifier(),
                    derivative.getNewIdentifier(), reason,new ClickableLogInfo(table,Messages.getString("ConverterWorker.44"))};

            }
            else if ("MD_CONSTRAINTS".equals(derivative.getDerivedType()))
            {
                MdConstraint constraint=MdConstraint.retrieveExistingInstance(getPersistenceManager(),
                        derivative.getDerivedId());
                parameters=new Object[] {srcType, derivative.getOriginalIdentifier(),
                    derivative.getNewIdentifier(), reason,new ClickableLogInfo(constraint,Messages.getString("ConverterWorker.45"))};

            }
            else if ("MD_INDEXES".equals(derivative.getDerivedType()))
            {
                MdIndexe indexe=MdIndexe.retrieveExistingInstance(getPersistenceManager(), derivative.getDerivedId());
                parameters=new Object[] {srcType, derivative.getOriginalIdentifier(),
                    derivative.getNewIdentifier(), reason,new ClickableLogInfo(indexe,Messages.getString("ConverterWorker.46"))};

            }
            else if ("MD_TRIGGERS".equals(derivative.getDerivedType()))
            {
                MdTrigger trigger=MdTrigger.retrieveExistingInstance(getPersistenceManager(),
                        derivative.getDerivedId());
                parameters=new Object[] {srcType, derivative.getOriginalIdentifier(),
                    derivative.getNewIdentifier(), reason,new ClickableLogInfo(trigger,Messages.getString("ConverterWorker.47"))};

            }
            else if ("MD_USERS".equals(derivative.getDerivedType()))
            {
                MdUser user=MdUser.retrieveExistingInstance(getPersistenceManager(), derivative.getDerivedId());
                parameters=new Object[] {srcType, derivative.getOriginalIdentifier(),
                    derivative.getNewIdentifier(), reason,new ClickableLogInfo(user,Messages.getString("ConverterWorker.48"))};
            }
            else if ("MD_SEQUENCES".equals(derivative.getDerivedType()))
            {
                MdSequence sequence=MdSequence.retrieveExistingInstance(getPersistenceManager(), derivative
                        .getDerivedId());
                parameters=new Object[] {srcType, derivative.getOriginalIdentifier(),
                    derivative.getNewIdentifier(), reason,new ClickableLogInfo(sequence,Messages.getString("ConverterWorker.49"))};
            }
        }
        catch (PersistenceException ignore)
        {

        }
        catch (NoSuchObjectException ix)
        {

        }
        return parameters;
    }

    /**
     * reporting of the datatype conversion results
     */

    private void reportDataTypeTransformResults()
    {
        // Three independent reports in this order; the last two catch their own
        // PersistenceException, while reportTextIndexes has no handler of its own.
        reportTextIndexes();
        reportAutoChangedDataTypes();
        reportDroppedIndexes();

    }

    private void reportDroppedIndexes()
    {
        try
        {
            ConvertUtils.logDroppedNClobIndexes(getPersistenceManager(), getConvertedConnectionId(), s_logger);
        }
        catch (PersistenceException e)
        {
          MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages.getString("ConverterWorker.50"),e);
        }

    }

    private void reportAutoChangedDataTypes()
    {
        try
        {
            ConvertUtils.logAutoChangedDataTypes(getPersistenceManager(), getConvertedConnectionId(), s_logger);
        }
        catch (PersistenceException e)
        {
            MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages.getString("ConverterWorker.51"),e);
        }

    }

    /**
     * Walks the converted connection's indexes selected by the EXTENDEDINDEXTYPE property filter
     * and logs each index name with that property's value and a link; it returns at once when none
     * match.
     */
    private void reportTextIndexes()
    {
        TextIndexesIterator textIdxIter = new TextIndexesIterator(getPersistenceManager(),
            this.getConvertedConnectionId(), "PROP_KEY = 'EXTENDEDINDEXTYPE'");
        if (!textIdxIter.hasNext())
            return;
        do
        {
            MdIndexe column = (MdIndexe) textIdxIter.next();
            s_logger.log(
                Level.INFO,
                "Convert.TEXT_INDEX_CREATED", new Object[] { column.getIndexName(),
                    column.getProperty("EXTENDEDINDEXTYPE")
                    , new ClickableLogInfo(column,"Convert")});
        }
        while (textIdxIter.hasNext());

    }

		
	/**
	 * 
	 * Iterates persistableobject instances looking for ones the supplied
	 * converter is defined to consume and then converts the object to a new
	 * instance with custom type
	 * 
	 */
	public void checkPlatformSpecificConversions() throws ConvertException
	{
	
		// A converter with no property keys has nothing to convert, so a null or empty list ends
		// the pass before any query.
		String keyList[] = this.m_platformConverter.getPropertyKeyList();
		if (keyList == null)
			return;
		if (keyList.length <= 0)
			return;
	
		List<String> list = Arrays.asList(keyList);
		PersistableObject pobj = null;
	
		String keyX = null;
		// The iterator is built from the key list and the converted connection; for each object
		// the loop below takes the first additional property whose key is in that list and hands
		// it to the converter.
		PropertyBasedPersitableObjectIterator<?> iter = new PropertyBasedPersitableObjectIterator<PersistableObject>(
				keyList, getPersistenceManager(), m_convertedConnectionId);
	
		while (iter.hasNext())
		{
	
			// A cancel here fires -1 with PLATFORM TRANSFORM and stops this pass only; runConvert
			// carries on with the clash check and does not roll back.
			if (shouldCancel())
			{
				ConvertEvent event = new ConvertEvent(-1, "PLATFORM TRANSFORM", ""); //$NON-NLS-1$ //$NON-NLS-2$
				getAudience().fireListeners(event);
				iter.close();
				return;
			}
	
			pobj = (PersistableObject) iter.next();
			for (AdditionalProperty prop : pobj.getAdditionalProperties())
			{
				if (list.contains(prop.getKey()))
				{
					keyX = prop.getKey();
					break;
				}
			}
	
			// Events 16 before and 17 after each conversion carry the object type; 18 replaces 17
			// when the converter throws ConvertException, and that object is skipped while the
			// pass goes on.
			ConvertEvent event = new ConvertEvent(
					16, pobj
							.getObjectType(), ""); //$NON-NLS-1$
			this.getAudience().fireListeners(event);
			try
			{
				ConvertResult result = this.m_platformConverter.convertObject(
						pobj, keyX, this.getPersistenceManager());
				event.setEventId(17);
				getAudience().fireListeners(event);
				// objects created from the conversion
				if (result != null)
				{
					// if the original object has changed we save else don't
					if (result.getOriginal().isChanged())
						result.getOriginal().save(getPersistenceManager());
					// Each derived object is saved before the MdDerivative linking the original's
					// key to its key is created in the converted connection; it gets a generation
					// order only when the result asks to keep order.
					if (result.getDerivedObjects() != null)
					{
						for (PersistableObject no : result.getDerivedObjects())
						{
							no.save(this.getPersistenceManager());
							MdDerivative deriv = new MdDerivative(result.getOriginal()
									.getKey(), no.getKey(),m_convertedConnectionId);
							deriv.save(this.getPersistenceManager());
							
							if (result.maintainOrder())
							{
								storeGenerationOrder(no);
							
							}
	
						}
				
					}
				
				}
	
			}
	
			catch (ConvertException e)
			{
				event.setEventId(18);
				getAudience().fireListeners(event);
				continue;
			}
			catch (PersistenceException e)
			{
				// Persistence failures are not handled per object: they end the pass and reach
				// runConvert as a ConvertException.
				throw new ConvertException(e);
			}
	
		}
		iter.close();
	
	}

    /**
     * Hands the marker string to PersistenceUtility.updateConnectionStatistics for the converted
     * connection, which copyModel or the reuse constructor must have set first.
     */
    private void updateStatistics(String value)
            throws PersistenceException
    {
        PersistenceUtility.getInstance(ConverterWorker.this.
          getPersistenceManager()).updateConnectionStatistics(ConverterWorker.this.
          getConvertedConnection(),value);
    }

    protected ConvertAudience getAudience()
    {
        return m_audience;
    }
    protected void setAudience(ConvertAudience visitor)
    {
        this.m_audience = visitor;
    }
    protected PersistenceManager getPersistenceManager()
    {
        return m_persistenceManager;
    }

    protected void setPersistenceManager(PersistenceManager persistenceManager)
    {
        this.m_persistenceManager = persistenceManager;
    }

    public void addEventListener(ConvertEventListener listener)
    {
        getAudience().addListener(listener);
    }

    @Override
    public void signalCancel()
    {
        this.m_context.signalCancel();
    }

    protected boolean shouldCancel()
    {
        return this.m_context.shouldCancel();
    }

    protected DBObjectId getSourceConnectionId()
    {
        return m_sourceConnectionId;
    }

    protected void setSourceConnectionId(DBObjectId sourceConnectionId)
    {
        this.m_sourceConnectionId = sourceConnectionId;
    }

    protected Converter getPlatformConverter()
    {
        return m_platformConverter;
    }

    protected void setPlatformConverter(Converter platformConverter)
    {
        this.m_platformConverter = platformConverter;
    }

    protected DBObjectId getConvertedConnectionId()
    {
        return m_convertedConnectionId;
    }
    
   public MdConnection getConvertedConnection(){
  	 return m_convertedConnection;
   }
    

    /**
     * Sets the id first, then loads the matching MdConnection; if the load throws, the id has
     * already changed while m_convertedConnection keeps its old value.
     */
    protected void setConvertedConnectionId(DBObjectId m_convertedConnectionId)
            throws PersistenceException, NoSuchObjectException
    {
        this.m_convertedConnectionId = m_convertedConnectionId;
        m_convertedConnection = 
          MdConnection.retrieveExistingInstance(getPersistenceManager(), m_convertedConnectionId);
    }

    /**
     * copies the source model into a new converted connection
     */
    protected DBObjectId copyModel() throws ConvertException
    {

        // Fires event 1 for MD_CONNECTIONS, copies the source connection with
        // COPY_CONNECTION_CASCADE and returns the new connection id from the function result;
        // event 2 and the log session start only after the copy succeeded, since any error is
        // rethrown as ConvertException first.
        OracleCallableStatement ocs = null;
        DBObjectId newId = null;
        ConvertEvent event = new ConvertEvent(1,
                "MD_CONNECTIONS", ""); //$NON-NLS-1$ //$NON-NLS-2$
        this.getAudience().fireListeners(event);

        try
        {
            ocs = (OracleCallableStatement) this.getPersistenceManager().getConn().
              prepareCall("{call ? := MIGRATION.COPY_CONNECTION_CASCADE(?, ?)}"); 
            ocs.registerOutParameter(1, java.sql.Types.INTEGER);
            ocs.setLong(2, this.m_sourceConnectionId.getId());
            
            // Without a filter list the third argument is a typed SQL NULL of MIGR_FILTER_SET;
            // otherwise the list is turned into an ARRAY of that type on the same connection.
            if(this.m_filterList==null){
              ocs.setNull(3, java.sql.Types.ARRAY, "MIGR_FILTER_SET");
            }
            else{
              ARRAY migrObjFilterSet = 
                MigrationUtils.migrationFilterListAsARRAY(this.m_filterList,
                  getPersistenceManager().getConn());

                  ocs.setARRAY(3, migrObjFilterSet);   
            }
            ocs.execute();               
            long copyModel = ocs.getLong(1);
            newId = new DBObjectId(copyModel);
            // Loading the connection here comes before renaming, since setConvertedConnectionName
            // edits and saves m_convertedConnection.
            this.setConvertedConnectionId(newId);
            setConvertedConnectionName();
        }

        catch (SQLException e)
        {
            throw new ConvertException(e);
        }
        catch (PersistenceException p) {
          throw new ConvertException(p);
    } catch (NoSuchObjectException n)
        {
            throw new ConvertException(n);
        }
        finally
        {

            if (ocs != null)
            {
                try
                {
                    ocs.close();
                }
                catch (Exception e1)
                {

                }
            }
        }
        event.setEventId(2);
        MigrationLogUtil.startMigrationLogSession(this.getConvertedConnectionId());
        this.getAudience().fireListeners(event);
    	return newId;
    }

    /**
     * Keeps the part of the copied name before the last '@', strips spaces with
     * MigrationAddin.removeSpaces and appends '@' and the current local time in the pattern
     * dd-MMM-yyyy_hh:mm:ss_a. A name with no '@' is left unchanged and nothing is saved; a failed
     * save is ignored.
     */
    private void setConvertedConnectionName()
    {
        String name2=m_convertedConnection.getName();
        
        int i=name2.lastIndexOf("@");

        if(i<0) return;

        name2=name2.substring(0,i);

		name2=MigrationAddin.removeSpaces(name2);

        Date d=new Date();
        String newname=new SimpleDateFormat("dd-MMM-yyyy_hh:mm:ss_a").format(d);

        name2=name2+"@"+newname;
        m_convertedConnection.setName(name2);
        try
        {
            m_convertedConnection.save(this.getPersistenceManager());
        }
        catch (PersistenceException e)
        {

        }

    }

    /**
     * scrubbing of identifiers within model so that they conform to naming
     * guidelines
     * 
     * 
     * @throws ConvertException
     */
    protected void transformIdentifiers() throws ConvertException
    {

        // Runs MIGRATION.TRANSFORM_ALL_IDENTIFIERS with the converted connection id and the name
        // prefix from the migration configuration; the function returns a NAME_AND_COUNT_ARRAY
        // whose elements are structs of a name and a count.
        OracleCallableStatement ocs = null;

        ConvertEvent event = new ConvertEvent(3,
                "", ""); //$NON-NLS-1$ //$NON-NLS-2$
        this.getAudience().fireListeners(event);

        try
        {
            ocs = (OracleCallableStatement) this.getPersistenceManager().getConn().
              prepareCall("{call ? := MIGRATION.TRANSFORM_ALL_IDENTIFIERS(?,?)}"); 
            ocs.registerOutParameter(1, java.sql.Types.ARRAY,"NAME_AND_COUNT_ARRAY");
            ocs.setLong(2, this.getConvertedConnectionId().getId());
            String prefix = MigrationAddin.getMigrationConfig().getNamePrefix();
            ocs.setString(3, prefix);
            ocs.execute();
            ARRAY oarray = ocs.getARRAY(1);
            Datum[] data = oarray.getOracleArray();
            // Each struct's first attribute is the name sent with event 5; a cancel only stops
            // these events, since the procedure has already run, and event 4 still follows.
            for (Datum datum : data)
            {

                if (this.shouldCancel())
                    break;
                STRUCT x = (STRUCT) datum;
                Object[] nameAndCount = x.getAttributes();
                String name = (String) nameAndCount[0];
                BigDecimal count = (BigDecimal) nameAndCount[1];
                ConvertEvent sevent = new ConvertEvent(5, name, "");
                this.getAudience().fireListeners(sevent);
            }
            ConvertEvent sevent = new ConvertEvent(4, "", "");
            this.getAudience().fireListeners(sevent);
        }
        catch (SQLException e)
        {

            throw new ConvertException(e);
        }
        finally
        {

            if (ocs != null)
            {
                try
                {
                    ocs.close();
                }
                catch (Exception e1)
                {

                }
            }

        }
    }

    /**
     * transforms the column datatypes of the converted model using the
     * datatype map
     * 
     * 
     * @throws ConvertException
     */
    protected void transformDataTypes() throws ConvertException
    {

        OracleCallableStatement ocs = null;

        ConvertEvent event = new ConvertEvent(6,
                "", ""); //$NON-NLS-1$ //$NON-NLS-2$
        this.getAudience().fireListeners(event);

        try
        {
            // Arguments are the converted connection, this worker's datatype map, 2 or 1 from
            // m_targettingMultibyte, and Y or N from the migrate-12c setting of the migration
            // configuration; event 7 fires only when the call succeeds.
            ocs = (OracleCallableStatement) this.getPersistenceManager().getConn().
            prepareCall("{call ? := MIGRATION.TRANSFORM_DATATYPES(?, ?, ?, ?)}"); //$NON-NLS-1$
            ocs.registerOutParameter(1, java.sql.Types.INTEGER);
            ocs.setLong(2, this.getConvertedConnectionId().getId());
            ocs.setLong(3, this.getMapId().getId()); 
            if (m_targettingMultibyte)
              ocs.setInt(4, 2); //$NON-NLS-1$
            else
              ocs.setInt(4, 1);
            if(MigrationAddin.getMigrationConfig().getMigrate12c())
              ocs.setString(5, "Y");
            else
              ocs.setString(5, "N");
            
            ocs.execute();
            long i = ocs.getLong(1);

            event = new ConvertEvent(7,
                    "", ""); //$NON-NLS-1$ //$NON-NLS-2$
            this.getAudience().fireListeners(event);

        }
        catch (SQLException e)
        {
            throw new ConvertException(e);
        }
        finally
        {
            if (ocs != null)
            {
                CloseableResultSet.close(ocs, null);
            }
        }
        return;
    }


    /**
     * applies the platform's default value mapping rules to the column
     * defaults of the converted model
     * 
     * 
     * @throws ConvertException
     */
    protected void transformDefaults() throws ConvertException
    {

        // Pattern formatted later with the old and the new default; identical formatted lines
        // collect their columns into one group in the log.
        String resultFormat=MigrationAddinArb.getString("CONVERT_DEFAULT_TRANSFORM_RESULT"); //$NON-NLS-1$

        CloseableResultSet closeableRset = null;

        ConvertEvent event = new ConvertEvent(10,
                "MD_COLUMNS", ""); //$NON-NLS-1$ //$NON-NLS-2$
        this.getAudience().fireListeners(event);

            // The converter's rule set maps each source default text to a TextMappingResult; a
            // null result means no rule applied and the default is left as it is.
            TextMappingRuleSet defaultvaluetransforms=this.getPlatformConverter()
                    .getDefaultValueMappingRules();

        try
        {
                PreparedStatement pStmt=this.getPersistenceManager().getPreparedStatement(QUERY_COLS_WITH_DEFAULTS);
            pStmt.setLong(1,getConvertedConnectionId().getId());

                ResultSet rset=pStmt.executeQuery();
                closeableRset=new CloseableResultSet(null, rset);

                HashMap<String, ArrayList<TransformDefaultWrapper>> resultMap=
                new HashMap<String, ArrayList<TransformDefaultWrapper>>();

                // Per row: apply the rules, load the column with its table and schema for the log,
                // clear defaults on LOB types, rewrite date, timestamp and decimal literals,
                // record the outcome and save the new default. A cancel ends the loop, but the
                // groups already built are still logged.
                while (rset.next())
                {
                    if (shouldCancel())
                        break;

                    String currDefVal=rset.getString(2);

                    TextMappingResult result=
                        defaultvaluetransforms.applyRules(currDefVal);

                    MdColumn column=MdColumn.retrieveExistingInstance(getPersistenceManager(),
                            new DBObjectId(rset.getLong(1)));

                    //get column to source tab

                    DBObjectId id=column.getTableId();

                    MdTable table=MdTable.retrieveExistingInstance(getPersistenceManager(), id);

                    //get table to find schema

                    DBObjectId schemaId=table.getSchemaId();

                    MdSchema schema=MdSchema.retrieveExistingInstance(getPersistenceManager(), schemaId);

                    // Both names hold the upper-cased column type, so the checks below ignore the
                    // case stored in the model.
                    String natType = column.getColumnType().toUpperCase();
                    String allTypeName = column.getColumnType().toUpperCase();
                  // A LOB type loses its default before the rule result is even looked at, and the
                  // column is left out of the report.
                  if(natType.contains("LOB"))//CLOB/BLOB/NCLOB
                  {
                    column.setDefaultValue(null);
                    column.save(this.getPersistenceManager());
                    continue;
                  }
                    if (result == null)
                        continue; // no effect on rule set

                    String newDefaultVal=result.getResultingString();

                    String defaultDateFormat = "";

                    // Non-numeric types: quoted DATE and TIMESTAMP literals are wrapped in a
                    // conversion call using the offline masks from the migration preferences, and
                    // other types pass through unchanged. Example: 'v' on a DATE column with mask
                    // M becomes TO_DATE('v','M').
                    if (!(natType.equals("NUMBER")) && !(allTypeName.equals("DECIMAL")) &&
                        !(allTypeName.equals("FLOAT")))
                    {
                        if (allTypeName.equals("DATE"))
                        {
 if (newDefaultVal.startsWith("'"))
 {
     MigrationConfig migrationConfig = 
       MigrationConfig.getInstance(Preferences.getPreferences());
     defaultDateFormat = migrationConfig.getDateOfflineDateMask();
     newDefaultVal =
             "TO_DATE(" + newDefaultVal + ",'"
                     + defaultDateFormat
                     + "')";
 }
}
                        else if (allTypeName.equals("TIMESTAMP"))
                        {
                            if (newDefaultVal.startsWith("'"))
                            {
                              MigrationConfig migrationConfig = 
                                MigrationConfig.getInstance(Preferences.getPreferences());
                              defaultDateFormat = migrationConfig.getTimeStampOfflineDateMask();
                              
                              newDefaultVal =
                                "TO_TIMESTAMP(" + newDefaultVal
                                        + ",'"
                                        + defaultDateFormat
                                        + "')";
                            }
                        }
                    }
                    else
                    {
                        // if its a decimal number and the stored
                        // proc fails to wrap properly in ()s
                        if (newDefaultVal.startsWith("'("))
                        {
                            // Example: '(12.5)' loses its first two characters to give 12.5)' and
                            // is cut at the first ')' to give 12.5.
                            String todate =
                                newDefaultVal.substring(2);
                          int closeBracket = 
                                           todate.indexOf(')');
                          newDefaultVal = todate.substring(0, closeBracket);
                        }
                    }

                    String formatted="";
                    formatted=MessageFormat.format(resultFormat,
                            currDefVal, newDefaultVal);
                    // Columns are grouped by the formatted old-to-new line; a new list is made
                    // only the first time a line is seen and is put back into the map in either
                    // branch.
                    ArrayList<TransformDefaultWrapper> list=
                        resultMap.get(formatted);

                    ArrayList<TransformDefaultWrapper> warnList=null;

                    if (!resultMap.containsKey(formatted))
                    {
                        list=new ArrayList<TransformDefaultWrapper>();

                    }

                    // Warning or info level is chosen per column from result.shouldWarn, so one
                    // group can hold both levels.
                    if (result.shouldWarn())
                    {
                        warnList=list;
                        warnList.add(createDefaultWrapper(column, table, schema, Level.WARNING));
                        resultMap.put(formatted, warnList);

                    }
                    else
                    {
                        list.add(createDefaultWrapper(column, table, schema, Level.INFO));
                        resultMap.put(formatted, list);
                    }

                    // The same event with id 10 fires again once per changed column.
                    this.getAudience().fireListeners(event);

                    column.
setDefaultValue(newDefaultVal);
column.save(this.getPersistenceManager());
                }

                // write results to log

                LogInfo info=new LogInfo(""); //$NON-NLS-1$

                Set<String> resultKeys=resultMap.keySet();

                // Each group becomes one WARNING record whose text is the formatted line and whose
                // parameter is a LogInfo with one schema.table.column record per column; nothing
                // is logged when no column changed.
                for (String resultKey : resultKeys)
                {

                    ArrayList<TransformDefaultWrapper> wrapperList=
                        resultMap.get(resultKey);

                    // Each column record carries a ClickableLogInfo linking to its table, with the
                    // column attached as supplementary info.
                    LogInfo info2=new LogInfo(Messages.getString("ConverterWorker.77")); //$NON-NLS-1$

                    for (TransformDefaultWrapper wrapper : wrapperList)
                    {

                        LogRecord rec=
                            new LogRecord(wrapper.getLevel(),
                                    wrapper.getMessage());

                        ClickableLogInfo link=
                            new ClickableLogInfo(wrapper.getTable(),
                                    Messages.getString("ConverterWorker.78")); //$NON-NLS-1$

                        link.addSupplementaryInfo(wrapper.getColumn());
                        rec.setParameters(new Object[] { link });

                        info2.addChild(rec);
                    }

                    LogRecord keyLog=
                        new LogRecord(Level.WARNING, resultKey);

                    keyLog.setParameters(new Object[] { info2 });

                    info.addChild(keyLog);

                }

                if (info.hasChildren())
                {
                    Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").
                      log(
                            Level.WARNING, Messages.getString("ConverterWorker.79"), //$NON-NLS-1$
                            new Object[] { info });
                }

        }
        catch (SQLException e)
        {
            throw new ConvertException(e);
        }

        catch (NoSuchObjectException f)
        {
            throw new ConvertException(f);
        }
        catch (PersistenceException g) {
          throw new ConvertException(g);
    }
        finally
        {
            if (closeableRset != null)
                closeableRset.close();
        }

        // Event 12 fires whenever the pass completes without an exception, including after a
        // cancel broke the loop.
        event = new ConvertEvent(12,
                "MD_COLUMNS", ""); //$NON-NLS-1$ //$NON-NLS-2$
        this.getAudience().fireListeners(event);

    }

    /**
     * The wrapper's message is schema.table.column, for example S.T.C for schema S, table T and
     * column C.
     */
    private TransformDefaultWrapper createDefaultWrapper(MdColumn column,
                                                         MdTable table, MdSchema schema,Level level)
    {
        TransformDefaultWrapper wrap = new TransformDefaultWrapper();
        wrap.setSchema(schema);
        wrap.setTable(table);
        wrap.setColumn(column);
        wrap.setLevel(level);
        wrap.setMessage(schema.getName() + "." + table.getTableName() + "." +
                column.getColumnName());
        return wrap;
    }

    /**
    * translates check constraints, views, stored programs and triggers with
    * the platform translator and then generates the emulation packages
    * 
    * @throws ConvertException
    */
    protected void transformCodeSegments() throws ConvertException
    {
        // Translation order is check constraints, views, stored programs, then view and table
        // triggers, and last the per-schema emulation packages, which receive the table and view
        // names gathered while triggers were translated. A null supported-object list means every
        // kind is translated; otherwise only kinds named in it.
        this.getPersistenceManager().releaseCache();
        ITranslator translator=this.getPlatformConverter().getPlaformTranslator();

        ObjectTranslationList translatableObjects=m_platformConverter
                .getSupportedTranslationObjects();

        m_translationLogging=new TranslationLogging(getPersistenceManager(),m_translationLogManager);

        PersistenceUtility pUtil=null;
        TranslationContext context=null;
        // With no translator the method returns before any context or session is created, so no
        // code object is translated.
        if (translator == null)
            return;
        try
        {
            // One context and one translation session are shared by every object translated in
            // this pass; translate() builds its own context for on-demand objects.
            context=
new TranslationContext(
  getPersistenceManager(),
      this.getConvertedConnectionId(),
      10000,
      this.m_mapId,
      true);
        }
        catch (PersistenceException pe)
        {
            throw new ConvertException(pe);
        }
        TranslationSession session=translator.startTranslationSession();

        setTranslationSession(session);

        pUtil=PersistenceUtility.getInstance(getPersistenceManager());
        System.gc();

        // Each stage ends the method early on cancel after firing -1 with TRANSLATE, leaving the
        // emulation packages unbuilt; runConvert then rolls back.
        if (translatableObjects == null
                || translatableObjects.getSupportedObjects().contains("CONSTRAINTS"))
        {
            translateCheckConstraints(translator, pUtil, context);
            if (shouldCancel())
            {
                ConvertEvent event=
                    new ConvertEvent(-1, "TRANSLATE", ""); //$NON-NLS-1$ //$NON-NLS-2$
                this.getAudience().fireListeners(event);
                return;

            }
        }

        if (translatableObjects == null
                || translatableObjects.getSupportedObjects().contains("VIEWS"))
        {
            System.gc();
            this.getPersistenceManager().releaseCache();
            translateViewDefinitions(translator, pUtil, context);

            if (shouldCancel())
            {
                ConvertEvent event=
                    new ConvertEvent(-1, "TRANSLATE", ""); //$NON-NLS-1$ //$NON-NLS-2$
                this.getAudience().fireListeners(event);
                return;

            }
        }

        if (translatableObjects == null
                || translatableObjects.getSupportedObjects().contains("STORED_PROGRAMS"))
        {
            System.gc();
            this.getPersistenceManager().releaseCache();
            translateStoredPrograms(translator, pUtil, context);
            if (shouldCancel())
            {
                ConvertEvent event=
                    new ConvertEvent(-1, "TRANSLATE", ""); //$NON-NLS-1$ //$NON-NLS-2$
                this.getAudience().fireListeners(event);
                return;

            }

        }

        if (translatableObjects == null
                || translatableObjects.getSupportedObjects().contains("TRIGGERS"))
        {
            System.gc();

            this.getPersistenceManager().releaseCache();

            translateTriggers(translator, pUtil, context);
        }
        // Packages are built even when the trigger stage stopped on cancel, because that stage has
        // no checkpoint here.
        try {
			getEmulationPackages(translator,
					context);
		} catch (PersistenceException e) {
			throw new ConvertException(e);
		}
                        
            this.getPersistenceManager().releaseCache();
    }

    /**
     * Assigns the next generation order number to a converted object and saves it as a
     * MigrGenerationOrder row. The counter advances even when m_translatedTargetObjects is null,
     * in which case nothing is saved. Example: the first three saved objects get orders 0, 1 and
     * 2.
     */
    private void storeGenerationOrder(PersistableObject poj) throws PersistenceException
    {

        MigrGenerationOrder ord = new MigrGenerationOrder(m_convertedConnectionId,
          poj.getKey(), poj.getObjectType(), m_generationOrder++);
        if (m_translatedTargetObjects != null)
        {
            m_translatedTargetObjects.add(poj.getKey());

            ord.save(this.getPersistenceManager());
        }
    }

	/**
	 * 
	 * translates the check constraints of the source connection
	 * 
	 * 
	 * @throws ConvertException
	 */
	protected void translateCheckConstraints(ITranslator translator,
			PersistenceUtility pUtil,
			ITranslationContext context) throws ConvertException
	{
	// Walks the source connection's check constraints under the filter list, translating each that
	// is neither finished nor on the translating stack; a cancel returns without the -1 event that
	// the other stages fire.
	CloseableIterator confuncs = null;
	String functionName = null;
	try
	{
		confuncs =
				pUtil.getCheckConstraintsForConectionId(this
						.getSourceConnectionId(), m_filterList);
	
		while (confuncs.hasNext())
		{
			if (shouldCancel())
				return;
			MdConstraint constraint = (MdConstraint) confuncs.next();
			if (!isTranslating(constraint.getKey().getId()) &&
					!isTranslated(constraint.getKey().getId()))
			{
				translateIndividualCheckConstraint(translator, constraint, context);
			}
			System.gc();
		}
	}
	catch (PersistenceException pe)
	{
		throw new ConvertException(pe);
	}
	finally
	{
	
		if (confuncs != null)
		{
			confuncs.close();
		}
	}
	}

	protected void translateIndividualCheckConstraint(ITranslator translator,
			MdConstraint constraint, ITranslationContext context) throws ConvertException
	{
	TranslationResult result = null;
	// Pushed before any lookup so a callback from the translator for this constraint sees it as in
	// progress; the finally block pops it and marks it translated even when translation failed.
	m_translatingObjects.push(constraint.getKey().getId());
	try
	{
		String constraintCond = null;
	
		constraintCond =
				MigrationUtils.findCheckConstraintCondition(constraint,
						getPersistenceManager());
	
		PersistenceUtility pUtil = PersistenceUtility.getInstance(this
				.getPersistenceManager());
	
		String hostName = pUtil.getHostForConnection(this.getSourceConnectionId());
		MdTable table = null;
		MdColumn col = null;
		String tableName = null;
		try
		{
			table =
					MdTable.retrieveExistingInstance(getPersistenceManager(), constraint
							.getTableId());
			tableName = table.getTableName();
	
			CloseableIterator constraintCols =
					pUtil.getConstraintDetails(constraint.getKey());
	
			// Only the first constraint column is passed to the translator, under the
			// CONSTRAINT_COLUMN key, and the context is cleared with clearInfoKey right after
			// translating.
			if (constraintCols != null && constraintCols.hasNext())
			{
				MdConstraintDetail detail = (MdConstraintDetail) constraintCols.next();
				if (detail != null)
				{
					col =
							MdColumn.retrieveExistingInstance(getPersistenceManager(),
									detail.getColumnId());
					context.addInfoKeyValue("CONSTRAINT_COLUMN", col.getColumnName());
					constraintCols.close();
				}
			}
		}
		catch (NoSuchObjectException nsoe)
		{
			// A missing table or column is logged and translation goes on with whatever was found,
			// so tableName can be null in the reference.
			Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").
			  logp(Level.SEVERE, Messages
							.getString("ConverterWorker.90"), //$NON-NLS-1$
					Messages.getString("ConverterWorker.91"), nsoe.getMessage(), nsoe); //$NON-NLS-1$
			s_logger.warning(nsoe.getLocalizedMessage());
		}
	
		// The reference uses "NA" for catalog and schema and carries the source constraint as its
		// workbench object.
		TranslationDBObjectReference ref =
				new TranslationDBObjectReference(hostName, "NA",
						"NA", tableName, constraint.getName(),
						TranslationObjectType.CONSTRAINT_TYPE,
						constraint);
	
		TranslationDBObject tdbobj = new TranslationDBObject(ref, constraintCond);
	
		ConvertEvent therEvent = new ConvertEvent(8,
				Messages.getString("ConverterWorker.94"), constraint //$NON-NLS-1$
						.getName());
		getAudience().fireListeners(therEvent);
	
		result = translator.translate(tdbobj, context, m_translationLogging, this,  this.getTranslationSession());
		context.clearInfoKey();
		if (result != null)
		{

		  TranslationDBObject targetObj = result.getTargetObject();
		  // The translator can return a constraint or a trigger. A constraint result updates the
		  // copied constraint's text and marks it OracleSQL. A trigger result replaces the copied
		  // constraint: a trigger flagged T is created on the copy's table, the derived constraint
		  // is removed, and an MdDerivative links the source constraint to the trigger. Either way
		  // the new object gets a generation order.
		  if(targetObj.getType().equals(TranslationObjectType.CONSTRAINT_TYPE)){
        MdConstraint nc = 
          ConvertUtils.findConstraintCopy(constraint, getPersistenceManager(), 
                                              this.getConvertedConnectionId());
  		  nc.setConstraintText(result.getTargetObject().getDdl());
  		  nc.setLanguage("OracleSQL");
  		  nc.save(this.getPersistenceManager());
        m_translationLogManager.commitLog(Level.INFO, constraint,
                multiLogHeader("MD_CONSTRAINTS", constraint.getName()), nc);
        storeGenerationOrder(nc);
		  }
		  else if(targetObj.getType().equals(TranslationObjectType.TRIGGER_TYPE)){
		    MdConstraint constraintCopy = ConvertUtils.findConstraintCopy(constraint, getPersistenceManager(), 
		        this.getConvertedConnectionId());
		    MdTrigger trigger = new MdTrigger(constraintCopy.getTableId(), "T", "OracleSQL");
		    ConvertUtils.removeDerivedConstraint(getPersistenceManager(), constraintCopy, m_convertedConnectionId);
        trigger.setTriggerName(result.getTargetObject().getObjName());
        trigger.setNativeSql(new ClobHelper(result.getTargetObject().getDdl()));
        trigger.save(getPersistenceManager());
		    MdDerivative deriv = new MdDerivative(constraint.getKey(), trigger.getKey(), m_convertedConnectionId);
        deriv.save(this.getPersistenceManager());
        m_translationLogManager.commitLog(Level.INFO, constraint,
                multiLogHeader("MD_CONSTRAINTS", constraint.getName()), trigger);
        storeGenerationOrder(trigger);
		  }
	  
		}
		therEvent.setEventId(9);
		getAudience().fireListeners(therEvent);
	
	}
    catch (NoCopyFoundException n) {
      throw new ConvertException(n);
    }catch (TranslationException te)
	{
	    s_logger.log(Level.SEVERE, //$NON-NLS-1$
        MigrationAddinArb.getString("FAILED_TO_CONVERT")+" "
      + MigrationAddinArb.getString("MD_CONSTRAINTS") + " "+ constraint.getName() +" "+ te.getLocalizedMessage(), 
	        new Object[] { new ClickableLogInfo(constraint, Messages.getString("ConverterWorker.98")) });
		return;
	}
	catch (PersistenceException pe)
	{

		throw new ConvertException(pe);
	}
	catch(NoSuchObjectException nsc){
		throw new ConvertException(nsc);
	}
	
	finally
	{
		setSourceTranslated(constraint);
		m_translatingObjects.pop();
	}
	
	}
    /**
     * Builds one emulation package per schema of the converted connection; a schema row that
     * cannot be loaded ends the loop with a PersistenceException after the iterator is closed,
     * while a schema whose package fails to translate is logged and skipped.
     */
    protected void getEmulationPackages(
    		
			ITranslator translator,
			ITranslationContext context) throws PersistenceException
	{
		 int i=0;
		 
		PersistenceUtility pUtil = PersistenceUtility.getInstance(this
					.getPersistenceManager());
		CloseableIterator iterator = pUtil.getSchemasForConnectionId(m_convertedConnectionId);
		
		CloseableIterator oriRow = null;
		try{
		  while(iterator.hasNext()){
			// emulation package for each converted schema
				MgvAllSchemasRec srcSchema = (MgvAllSchemasRec) iterator.next();
				MdSchema nSchema=null;
				try {
					nSchema = MdSchema.retrieveExistingInstance(getPersistenceManager(), srcSchema.getSchemaId());
				} catch (NoSuchObjectException e1) {
					throw new PersistenceException(e1);
				}
			 i++;
			 MdPackage pkg = addPackageForSchema(nSchema,
					translator, context);
		  }
		}
		finally{
		  if(iterator!=null)iterator.close();
		}
		
	
	
	}
	
	private void addSynonymForPackage(MdSchema nSchema, MdPackage pkg) {
		
	}
    /**
     * Asks the translator for the schema's emulation package using a placeholder package reference
     * named utils and the list of tables and views that got triggers; any exception is logged as a
     * warning and yields null, so that schema gets no package.
     */
    private MdPackage addPackageForSchema(
			MdSchema nSchema,
			ITranslator translator, ITranslationContext context)
	{
		TranslationDBObjectReference dummyRef = new TranslationDBObjectReference(
				"N/A", "N/A", nSchema.getName(), "utils", null,
				TranslationObjectType.PACKAGE_TYPE);
		MdPackage mp = null;
		
		TranslationResult result = null;
		try {
		  TranslationHelper th = new TranslationHelper(new TranslationDBObject(dummyRef, ""), context, m_translationLogging, this,
      getTranslationSession());
		  
		  result = translator.getEmulationPackageForSchema(
					nSchema.getKey(), dummyRef, context, m_tableAndViewTriggers, th);
		}
		catch (Exception e) {
			s_logger.log(Level.WARNING, e.getLocalizedMessage(), e);
			
		}
		
		if(result!=null) return saveResultAsPackage(result,nSchema);
		return mp;
	}

    /**
     * Same as the schema variant but asks for a package for a whole connection id; only
     * TranslationException is caught, and the package is still saved under the given schema.
     */
    private MdPackage addPackageForSchema(
			MdSchema nSchema,
			ITranslator translator, DBObjectId connId,
			ITranslationContext context)
	{
		TranslationDBObjectReference dummyRef = new TranslationDBObjectReference(
				"N/A", "N/A", nSchema.getName(), "utils", null,
				TranslationObjectType.PACKAGE_TYPE);
		MdPackage mp = null;
		
		TranslationResult result = null;
		try {
		  TranslationHelper th = new TranslationHelper(new TranslationDBObject(dummyRef, ""), context, m_translationLogging, this,
            getTranslationSession());
			result = translator.getEmulationPackageForConnection(
					connId, dummyRef, context, m_tableAndViewTriggers, th);
		} catch (TranslationException e) {
			s_logger.log(Level.WARNING, e.getLocalizedMessage(), e);
			
		}
		
		if(result!=null) return saveResultAsPackage(result,nSchema);
		return mp;
	}

	/**
	 * Stores the target DDL as the package header and, when extra objects exist, the first one's
	 * DDL as the body; the package is flagged with property MIGRATIONEMULATION=Y and commented
	 * with the converter's emulation package name. A failed save is logged and the unsaved package
	 * is still returned.
	 */
	private MdPackage saveResultAsPackage(TranslationResult result,
			MdSchema nSchema) {
	  
	  if(result==null) return null;
	  TranslationDBObject target = null;
	  TranslationDBObject bodyImpl = null;
          target = result.getTargetObject();
	  if(result.getExtraObjects()!=null)bodyImpl = (TranslationDBObject) result.getExtraObjects().get(0);
	  MdPackage mp = new MdPackage(nSchema.getKey(), target
	                                    .getObjName(), "OracleSQL");
	  mp.setPackageHeader(target.getDdl());
	  
	  if(bodyImpl!=null){
		  mp.setNativeSql(bodyImpl.getDdl());
	  }
          mp.addProperty("MIGRATIONEMULATION", "Y",this.m_convertedConnectionId);
	  mp.setComments(this.getPlatformConverter().getEmulationPkgName());
	  try {
		mp.save(this.getPersistenceManager());
	} catch (PersistenceException e) {
		MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages
				.getString("ConverterWorker.105"),e); //$NON-NLS-1$
	}
	  return mp;
	}

	/**
	 * 
	 * translates the view triggers of the source connection
	 * 
	 * 
	 * @throws ConvertException
	 */
	protected void translateViewTriggers(ITranslator translator,
			PersistenceUtility pUtil,
			ITranslationContext context) throws ConvertException
	{
	// Walks the source connection's view triggers and translates each that is neither finished nor
	// in progress; on cancel it fires -1 with TRANSLATE and returns, and translateTriggers then
	// starts the table-trigger pass, which returns at its own check.
	CloseableIterator triggers = null;
	try
	{
		triggers = pUtil.getViewTriggersForConnectionId(getSourceConnectionId());
		
		while (triggers.hasNext())
		{
			if (shouldCancel())
			{
				ConvertEvent event = new ConvertEvent(-1, "TRANSLATE", ""); //$NON-NLS-1$ //$NON-NLS-2$
				getAudience().fireListeners(event);
				return;
	
			}
	
			MgvAllViewTriggersRec tr = (MgvAllViewTriggersRec) triggers.next();
			
			if ( !isTranslated(tr.getTriggerId().getId()) && !isTranslating(tr.getTriggerId().getId()))
      {
  	    MdTrigger trigger = MdTrigger.retrieveExistingInstance(getPersistenceManager(), tr.getTriggerId());
  			TranslationDBObject tdbobj = null;
  			try
        {
            tdbobj = ConvertUtils.asTranslationDBObject(pUtil.getHostForConnection(tr
            .getConnectionId()), tr.getCatalogName(), tr.getSchemaName(), trigger);
        }
        catch (IOException e)
        {
            MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages
                    .getString("ConverterWorker.106"),e); //$NON-NLS-1$
        }
  			
  			translateIndividualViewTrigger(translator, context, tdbobj, trigger);	
      }
  			System.gc();
		}
	}
    catch (PersistenceException pe)
    {
      throw new ConvertException(pe);
    }
    catch (NoSuchObjectException e)
    {
      throw new ConvertException(e);
    }
    finally
    {
	
		if (triggers != null)
		{
			triggers.close();
		}
	}
	}

	protected void translateIndividualViewTrigger(ITranslator translator,
			ITranslationContext context,
						TranslationDBObject tdbobj, MdTrigger trigger) throws PersistenceException,
						NoSuchObjectException
	{
	// The push happens before the copy lookup, so the pop in the finally block always matches it,
	// even when no copy is found.
	m_translatingObjects.push(trigger.getKey().getId());
	try
	{
		
		MdTrigger nTrigger = ConvertUtils.findTriggerCopy(trigger, this
				.getPersistenceManager(), this.getConvertedConnectionId());	
		String triggerSrc = null;
		try { 			
        ConvertEvent therEvent = new ConvertEvent(8,
            "MD_TRIGGERS", trigger.getTriggerName()); //$NON-NLS-1$
        getAudience().fireListeners(therEvent);
    
      triggerSrc = translator.translate(tdbobj, context, m_translationLogging, this, 
                                                            getTranslationSession()).getFullDdlScript();
				
				nTrigger.setNativeSql(triggerSrc);
				nTrigger.setLanguage("OracleSQL");
			
		  nTrigger.save(this.getPersistenceManager());
		  try{
		    // Records schema.view for the emulation package step; if the view or schema cannot be
		    // loaded, the trigger name is recorded instead.
		    if(nTrigger.getTableOrViewId()!=null){
		      MdView tableOrViewMd = 
		        MdView.retrieveExistingInstance(getPersistenceManager(), nTrigger.getTableOrViewId());
		      DBObjectId schemaIdOfTableOrView = tableOrViewMd.getSchemaId();
		      MdSchema schemaOfTableOrView = MdSchema.retrieveExistingInstance(getPersistenceManager(), schemaIdOfTableOrView);
		      String nameOfTableOrView = tableOrViewMd.getViewName();
		      String schemaNameOfTableOrViewKey = schemaOfTableOrView.getName();
		      m_tableAndViewTriggers.add(schemaNameOfTableOrViewKey + "." + nameOfTableOrView);
		      }
		  }catch(Exception e){
		    m_tableAndViewTriggers.add(nTrigger.getTriggerName());
		  }
      m_translationLogManager.commitLog(Level.INFO, trigger,
              multiLogHeader("MD_TRIGGERS", trigger.getTriggerName()), nTrigger);
      storeGenerationOrder(nTrigger);
      therEvent.setEventId(9);
        getAudience().fireListeners(therEvent);
				}
			catch (TranslationException te)
			  {
				
				// A failure leaves the copy's code as it was but marks it FailedSQL, which a
				// resumed run counts as done.
				nTrigger.setLanguage("FailedSQL");
				nTrigger.save(this.getPersistenceManager());
				
				s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT")+" "
						+ MigrationAddinArb.getString("MD_TRIGGERS") + " "+ trigger.getTriggerName() +" "+ te.getLocalizedMessage(),
		        new Object[] { new ClickableLogInfo(trigger, Messages.getString("ConverterWorker.111")) }); //$NON-NLS-1$
		  }
		
		
	}
    catch (NoCopyFoundException n) {
      // No copy means the trigger is logged and skipped; the finally block still marks it
      // translated.
      MigrationLogUtil.logThrowable(n.getLocalizedMessage(), Messages
              .getString("ConverterWorker.107"),n); //$NON-NLS-1$
      return;
    } finally
	{
		setSourceTranslated(trigger);
		m_translatingObjects.pop();
	}
	
	}

    // translates the table triggers of the source connection
    private void translateTableTriggers(ITranslator translator,
			PersistenceUtility pUtil,
			ITranslationContext context) throws ConvertException
	{
	// Same walk over table triggers, but source triggers already in OracleSQL are skipped without
	// being translated or marked. An IOException while building the translation object is logged
	// and only that trigger is skipped.
	CloseableIterator triggers = null;
	try
	{
		triggers =
				pUtil.getTableTriggersForConnectionId(getSourceConnectionId());
		
		while (triggers.hasNext())
		{
			if (shouldCancel())
			{
				ConvertEvent event =
						new ConvertEvent(-1,
								"TRANSLATE", ""); //$NON-NLS-1$ //$NON-NLS-2$
				getAudience().fireListeners(event);
				return;
	
			}
	
			MgvAllTableTriggersRec tr = (MgvAllTableTriggersRec) triggers.next();
	
			if (isTranslated(tr.getTriggerId().getId()) || isTranslating(tr.getTriggerId().getId()))
        continue;
    //get the trigger code by converting rec to mdtrigger
    MdTrigger trigger = MdTrigger.retrieveExistingInstance(getPersistenceManager(), tr.getTriggerId());
      if (trigger.getLanguage().equals("OracleSQL"))
        continue;
      TranslationDBObject tdbobj = null;
      try
        {
            tdbobj = ConvertUtils.asTranslationDBObject(pUtil.getHostForConnection(tr
            .getConnectionId()), tr.getCatalogName(), tr.getSchemaName(), trigger);
  	
            translateIndividualTableTrigger(translator, context, tdbobj, trigger);
        }
        catch (IOException e)
        {
          MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages
                    .getString("ConverterWorker.112"),e); //$NON-NLS-1$
        }
            
        System.gc();
    
		}
	}
	catch (PersistenceException pe)
	{
		throw new ConvertException(pe);
	}
    catch (NoSuchObjectException e)
    {
      throw new ConvertException(e);
    }
    finally
    {
	
		if (triggers != null)
		{
			triggers.close();
		}
	}
	}

	/**
	 * Mirrors translateIndividualViewTrigger but loads the trigger's parent as an MdTable and
	 * records schema.table for the emulation packages.
	 */
	protected void translateIndividualTableTrigger(ITranslator translator,
			ITranslationContext context,
						TranslationDBObject tdbobj, MdTrigger trigger) throws PersistenceException,
						NoSuchObjectException
	{
	m_translatingObjects.push(trigger.getKey().getId());
	try
	{
		
		MdTrigger nTrigger = ConvertUtils.findTriggerCopy(trigger, this
				.getPersistenceManager(), this.getConvertedConnectionId());	
		String triggerSrc = null;
		try { 			
        ConvertEvent therEvent = new ConvertEvent(8,
            "MD_TRIGGERS", trigger.getTriggerName()); //$NON-NLS-1$
        getAudience().fireListeners(therEvent);
    
      triggerSrc = translator.translate(tdbobj, context, m_translationLogging, this, 
                                                            getTranslationSession()).getFullDdlScript();
				
        nTrigger.setNativeSql(triggerSrc);
        nTrigger.setLanguage("OracleSQL");
      
      nTrigger.save(this.getPersistenceManager());
      try{
        if(nTrigger.getTableOrViewId()!=null){
          MdTable tableOrViewMd = 
            MdTable.retrieveExistingInstance(getPersistenceManager(), nTrigger.getTableOrViewId());
          DBObjectId schemaIdOfTableOrView = tableOrViewMd.getSchemaId();
          MdSchema schemaOfTableOrView = MdSchema.retrieveExistingInstance(getPersistenceManager(), schemaIdOfTableOrView);
          String nameOfTableOrView = tableOrViewMd.getTableName();
          String schemaNameOfTableOrViewKey = schemaOfTableOrView.getName();
          m_tableAndViewTriggers.add(schemaNameOfTableOrViewKey + "." + nameOfTableOrView);
          }
      }catch(Exception e){
        m_tableAndViewTriggers.add(nTrigger.getTriggerName());
      }
      m_translationLogManager.commitLog(Level.INFO, trigger,
              multiLogHeader("MD_TRIGGERS", trigger.getTriggerName()), nTrigger);
      storeGenerationOrder(nTrigger);
      therEvent.setEventId(9);
        getAudience().fireListeners(therEvent);
        }
      catch (TranslationException te)
        {
        
        nTrigger.setLanguage("FailedSQL");
        nTrigger.save(this.getPersistenceManager());
        
        s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT")+" "
            + MigrationAddinArb.getString("MD_TRIGGERS") + " "+ trigger.getTriggerName() +" "+ te.getLocalizedMessage(),
            new Object[] { new ClickableLogInfo(trigger, Messages.getString("ConverterWorker.116")) }); //$NON-NLS-1$
      }
    
    
	}
    catch (NoCopyFoundException n) {

      MigrationLogUtil.logThrowable(n.getLocalizedMessage(), "", n); //$NON-NLS-1$
      return;
    } finally
	{
		setSourceTranslated(trigger);
		m_translatingObjects.pop();
	}
	
	}
	
	/**
	 * View triggers are translated before table triggers; both passes add to
	 * m_tableAndViewTriggers.
	 */
	private void translateTriggers(ITranslator translator, PersistenceUtility pUtil, ITranslationContext context) throws ConvertException {
		
		translateViewTriggers(translator, pUtil, context);
		translateTableTriggers(translator, pUtil, context);
	}

	/**
	 * 
	 * translates the stored programs of the source connection
	 * 
	 * 
	 * @throws ConvertException
	 */
	private void translateStoredPrograms(ITranslator translator,
			PersistenceUtility pUtil,
			ITranslationContext context) throws ConvertException
	{
  // Walks the source connection's stored programs and translates each not yet finished or in
  // progress; an IOException for one program is logged at two levels and the loop goes on, while
  // persistence errors end the pass.
  CloseableIterator procfuncs = null;

    MgvAllStoredProgramsRec procOrFunc = null;
	try
	{
		procfuncs =
				pUtil.getStoredProgramsForConnectionId(this
						.getSourceConnectionId());

		while (procfuncs.hasNext())
		{
			if (shouldCancel())
			{
				ConvertEvent event =
						new ConvertEvent(-1,
								"TRANSLATE", ""); //$NON-NLS-1$ //$NON-NLS-2$
				getAudience().fireListeners(event);
				return;
	
			}

			procOrFunc = (MgvAllStoredProgramsRec) procfuncs.next();
			
      // The done and in-progress checks use the id from the view row, so the program is only
      // loaded when it will actually be translated.
      if (isTranslated(procOrFunc.getStoredProgramId().getId()) || isTranslating(procOrFunc.getStoredProgramId().getId()))
        continue;
      //get the procedure code by converting rec to mdstoredProgram
      MdStoredProgram procedure = MdStoredProgram.retrieveExistingInstance(getPersistenceManager(), procOrFunc.getStoredProgramId());
      
      TranslationDBObject tdbobj = null;
        try
        {
            tdbobj = ConvertUtils.asDBObject(pUtil.getHostForConnection(procOrFunc
            .getConnectionId()), procOrFunc.getCatalogName(), procOrFunc.getSchemaName(), procedure);
  			
            translateIndividualStoredProgram(translator, context, tdbobj, procedure);
        }
        catch (IOException e)
        {
            Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").
              logp(Level.SEVERE, Messages
                    .getString("ConverterWorker.118"), //$NON-NLS-1$
                    Messages.getString("ConverterWorker.119"), e.getMessage(), e); //$NON-NLS-1$
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
              e.getStackTrace()[0].toString(), e);
        }
        
        System.gc();
		}
	}
	catch (PersistenceException pe)
	{
		throw new ConvertException(pe);
	} catch (NoSuchObjectException nsoe)
	{
		throw new ConvertException(nsoe);
	}
	finally
	{
	
		if (procfuncs != null)
		{
			procfuncs.close();
		}
	}
	}

	protected void translateIndividualStoredProgram(ITranslator translator,
			ITranslationContext context,
						TranslationDBObject tdbobj, MdStoredProgram procedure) throws PersistenceException, NoSuchObjectException
	{
	TranslationResult result = null;
	
	// Pushed before the copy lookup so the pop in finally matches even on NoCopyFoundException.
	m_translatingObjects.push(procedure.getKey().getId());
	
	try
	{
	
		MdStoredProgram func = ConvertUtils.findProgramCopy(procedure, this
				.getPersistenceManager(), this.getConvertedConnectionId());		
		try
		{
			ConvertEvent therEvent = new ConvertEvent(8,
            "MD_STORED_PROGRAMS", procedure.getName()); //$NON-NLS-1$
      getAudience().fireListeners(therEvent);
    
		  result = translator.translate(tdbobj, context, m_translationLogging, this, 
                                  getTranslationSession());
			
      // On success the copy gets the full DDL script, is marked OracleSQL and saved, its log is
      // committed and it is ordered; only then are parameter metadata rows written.
      func.setNativeSql(result.getFullDdlScript());
 			func.setLanguage("OracleSQL");
			
      func.save(this.getPersistenceManager());
      m_translationLogManager.commitLog(Level.INFO, procedure,
              multiLogHeader("MD_STORED_PROGRAMS", procedure.getName()), func);
      storeGenerationOrder(func);
      persistMetaData(result, tdbobj.getDBObjectReference());
      therEvent.setEventId(9);
        getAudience().fireListeners(therEvent);
        }
			catch (TranslationException te)
			  {
				// If saving the FailedSQL marker fails too, the failure is logged against the
				// source program instead of the copy.
				try{
      			func.setLanguage("FailedSQL");
      			func.save(this.getPersistenceManager());
			  
			    s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT")+" "
						+ MigrationAddinArb.getString("MD_STORED_PROGRAMS") + " "+ 
		        				func.getName() +" "+ te.getLocalizedMessage(),
		        new Object[] { new ClickableLogInfo(func, Messages.getString("ConverterWorker.123")) }); //$NON-NLS-1$
				}catch(Exception f){
			    s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT")+" "
						+ MigrationAddinArb.getString("MD_STORED_PROGRAMS") + " "+ 
		        				procedure.getName() +" "+ te.getLocalizedMessage(),
		        new Object[] { new ClickableLogInfo(procedure, Messages.getString("ConverterWorker.127")) });
				}
			  }
	
	}
    catch (NoCopyFoundException n) {

      MigrationLogUtil.logThrowable(n.getLocalizedMessage(), Messages.getString("ConverterWorker.128"), n); //$NON-NLS-1$
      return;
    } finally
	{
		setSourceTranslated(procedure);
		m_translatingObjects.pop();
	}
	
	}
	/**
	 * Returns s repeated once more than the current stack depth; with two ids on the stack and s
	 * of two spaces it yields six spaces.
	 */
	private String numTranslatingObj(String s) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i <=m_translatingObjects.size(); i++) {
			buf.append(s);
		}
		return buf.toString();
			}
 /**
  * Writes the translator's parameter metadata as MdMigrParameter rows: source parameters against
  * the source connection and source object, target parameters against the converted connection and
  * the target object taken from the result. A result without metadata writes nothing.
  */
 private void persistMetaData(TranslationResult result,
                               TranslationDBObjectReference tdbObjRef )
     {


       ITranslationMetaData metaData = result.getTranslationMetaData();
       if(metaData==null)return;//NULL SAFE

       DBObjectId sourceConnectionId = this.getSourceConnectionId();

       DBObjectId convertedConnectionId = this.getConvertedConnectionId();

       DBObjectId targetObjectId = ((PersistableObject) result.getTargetObject().getOMWBObj()).getKey();
       DBObjectId sourceObjectId = ((PersistableObject) tdbObjRef.getOMWBObj()).getKey();

       String targetObjectType = ((PersistableObject) result.getTargetObject().getOMWBObj()).getObjectType();
       String sourceObjectType = ((PersistableObject) tdbObjRef.getOMWBObj()).getObjectType();

       persistSourceParameters(metaData.getSourceParameters(), sourceConnectionId, sourceObjectId, sourceObjectType);

       persistTargetParameters(metaData.getTargetParameters(), convertedConnectionId, targetObjectId, targetObjectType);
      }

  /**
   * Saves one row per target parameter with its extra flag stored as 1 or 0; the loop stops at the
   * first parameter that has no datatype, so later parameters are not saved. Save failures are
   * logged and the loop continues.
   */
  private void persistTargetParameters(ArrayList<TranslationParameter> parameters,
                                DBObjectId connectionId,
                                DBObjectId objectId,
                                String objectType)
    {

        String scriptType = "Y";


        for (TranslationParameter parm : parameters)
        {
            boolean isExtra = (parm.isExtra())?true:false;
            int paramPosition = parm.getParamPosition();
            String paramName = parm.getName();
            String paramType = parm.getParamType();
            if(parm.getDataType()==null) return;
            String dataType = parm.getDataType().getDataType();

            MdMigrParameter mdParam = new MdMigrParameter(connectionId, objectId, objectType, (isExtra)?1:0, paramPosition, paramName,
                                                        paramType, dataType, scriptType);

            try 
            {
                mdParam.save(this.getPersistenceManager());
            } catch (PersistenceException pe) {

                Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").
                  logp(Level.SEVERE, Messages
                        .getString("ConverterWorker.130"), //$NON-NLS-1$
                        Messages.getString("ConverterWorker.131"), pe.getMessage(), pe); //$NON-NLS-1$
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
                  pe.getStackTrace()[0].toString(), pe);
            }
        }
    }

  /**
   * Source parameters are always stored with the extra flag 0; a save failure is logged and the
   * next parameter is still saved.
   */
  private void persistSourceParameters(ArrayList<TranslationParameter> parameters,
                                    DBObjectId connectionId,
                                    DBObjectId objectId,
                                    String objectType)
    {
        String scriptType = "Y";

        for (TranslationParameter parm : parameters) {

          int isExtra = 0;
          int paramPosition = parm.getParamPosition();
            String paramName = parm.getName();
            String paramType = parm.getParamType();
            String dataType = parm.getDataType().getDataType();

            MdMigrParameter mdParam = new MdMigrParameter(connectionId, objectId,
              objectType, isExtra, paramPosition, paramName, paramType, dataType,
              scriptType);

            try {
                mdParam.save(this.getPersistenceManager());
            } catch (PersistenceException pe) {
                Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").
                  logp(Level.SEVERE, Messages.getString("ConverterWorker.133"), Messages.getString("ConverterWorker.134"), pe.getMessage(), pe); //$NON-NLS-1$ //$NON-NLS-2$
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
          pe.getStackTrace()[0].toString(), pe);
            }
        }
      }
    
  /**
   * 
   * translates the view definitions of the source connection
   * 
   * 
   * @throws ConvertException
   */
  private void translateViewDefinitions(ITranslator translator,
                                  PersistenceUtility pUtil,
                                  ITranslationContext context) throws ConvertException
  {
  // Walks the source connection's views, translating each not finished or in progress, then
  // renumbers generation orders from the order the context collected. Errors from the walk,
  // unexpected ones included, end the pass as a ConvertException.
  CloseableIterator views = null;
  MgvAllViewsRec viewM;
  try
  {
    views = pUtil.getViewsForConnectionId(this.getSourceConnectionId());
  
    while (views.hasNext())
    {
      // Cancel returns before updateViewGenerationOrder, so views keep the numbers
      // storeGenerationOrder gave them.
      if (shouldCancel())
      {
        ConvertEvent event = new ConvertEvent(-1, "TRANSLATE", ""); //$NON-NLS-1$ //$NON-NLS-2$
        getAudience().fireListeners(event);
        return;
  
      }
  
      viewM = (MgvAllViewsRec) views.next();
  
      if (isTranslated(viewM.getViewId().getId()) || isTranslating(viewM.getViewId().getId()))
      {
        continue;
      }     
      MdView view = MdView.retrieveExistingInstance(getPersistenceManager(), viewM.getViewId());
      TranslationDBObject tdbobj = null;
      tdbobj=ConvertUtils.asDBObject(
                pUtil.getHostForConnection(viewM.getConnectionId()),
                viewM.getCatalogName(),
                viewM.getSchemaName(),
                view);
      
      translateIndividualViewDefinition(translator, context, tdbobj, view);                                                  
     
      System.gc();
    }
    updateViewGenerationOrder(context);
    }
  catch (PersistenceException pe)
  {
    throw new ConvertException(pe);
  }
  catch (NoSuchObjectException nsoe)
  {
    throw new ConvertException(nsoe);
  }
  catch (Exception e){
	  Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
		        e.getStackTrace()[0].toString(), e);
	  throw new ConvertException(e);
  }
  finally
  {
  
    if (views != null)
    {
      views.close();
    }
  }
  }

  //CODE TO ARRANGE ORDER OF THE TARGET VIEWS/JOIN VIEWS WHERE
  //JOIN VIEW USES EXISTING VIEW
  //IN A JOIN VIEW DEFINITION
  private void updateViewGenerationOrder(ITranslationContext context) {
	  // Renumbers view generation orders to follow the context's view order list. It first reads
	  // the smallest existing order among the converted connection's views, then gives each listed
	  // view that order plus its index in the list. Example: lowest order 40 and list [7, 3, 9]
	  // give view 7 order 40, view 3 order 41 and view 9 order 42. An empty list, no existing
	  // order or a failing query leaves orders unchanged.
	  if(context.getViewGenOrderList()==null || context.getViewGenOrderList().isEmpty()) return;
	  String query = "select id from migr_generation_order where object_type = 'MD_VIEWS' and object_id = ? ";
	  // Keeps the row whose order is less than or equal to all orders of the connection's views,
	  // which is the minimum.
	  String query1 = "select generation_order from migr_generation_order where object_type = 'MD_VIEWS' "
				  +  "and object_id in (select view_id from mgv_all_views where connection_id = ?) and generation_order <= all "
				  +  "(select generation_order from migr_generation_order where object_type = 'MD_VIEWS' "
				  +  "and object_id in (select view_id from mgv_all_views where connection_id = ?)) ";
	  Iterator viewIter = context.getViewGenOrderList().iterator();
	  long genId=-1;
	  int lGenOrder=-1;
	  try{
		  PreparedStatement p1 = getPersistenceManager().getPreparedStatement(query1);
		  p1.setLong(1, getConvertedConnectionId().getId());
		  p1.setLong(2, getConvertedConnectionId().getId());
		  ResultSet rs1= p1.executeQuery();
		  if(rs1.next()){
			  lGenOrder = rs1.getInt(1); 
		  }
		  else return;
	  }catch(Exception e){
		  return;
	  }
	  while(viewIter.hasNext()){
		  long objid = (Long)viewIter.next();	
		  genId=-1;
		try{	
		  PreparedStatement p = getPersistenceManager().getPreparedStatement(query);
		  p.setLong(1, objid);
		  ResultSet rs =p.executeQuery();
		  // A listed view with no generation order row is skipped.
		  if(rs.next()){
		    genId=rs.getLong(1);
		   }
		  else{ 
			  continue;
		  }
		  }catch(Exception e){}
		MigrGenerationOrder pOrder = MigrGenerationOrder.getExistingInstance(new DBObjectId(genId));
		pOrder.setGenerationOrder(context.getViewGenOrderList().indexOf((Long)objid)+lGenOrder);
		try {
			pOrder.save(getPersistenceManager());
		} catch (PersistenceException e) {
					}		
	  }
}

protected void translateIndividualViewDefinition(ITranslator translator,
                                          ITranslationContext context,
                                          TranslationDBObject tdbobj,
                                          MdView view) throws PersistenceException, NoSuchObjectException

  {
  // Translates one view into its converted copy, first setting the context's default schema to the
  // source view's schema name and storing that schema id under schema_id. On success the copy
  // holds the full DDL script in OracleSQL, gets its log committed and a generation order; on
  // TranslationException it is marked FailedSQL and logged with a link.
  m_translatingObjects.push(view.getKey().getId());
  try
  {  
    MdView nView = ConvertUtils.findViewCopy(view, this
        .getPersistenceManager(), this.getConvertedConnectionId());
    
    try
      {
        // With a filter list in use, a view whose copy is absent from the converted connection is
        // skipped; the finally block still marks it translated.
        if(ConvertUtils.findObjectCopy(this.getPersistenceManager(),view.getKey(), "MD_VIEWS", this.getConvertedConnectionId())==null &&
          this.m_filterList!=null)
          return;

        
        ConvertEvent therEvent = new ConvertEvent(8,
          "MD_VIEWS", view.getViewName()); //$NON-NLS-1$
        getAudience().fireListeners(therEvent);
        
        DBObjectId sourceSchemaId = view.getSchemaId();
        MdSchema schemaobject = MdSchema.retrieveExistingInstance(this
          .getPersistenceManager(), sourceSchemaId);

        String schemaName = schemaobject.getName();
        context.setDefaultSchema(schemaName);
        context.addInfoKeyValue("schema_id", sourceSchemaId != null ? sourceSchemaId.toString():null);
        
        nView.setNativeSql(translator.translate(tdbobj, context, m_translationLogging, this, getTranslationSession()).getFullDdlScript());

        nView.setLanguage("OracleSQL");
        nView.save(this.getPersistenceManager());
        m_translationLogManager.commitLog(Level.INFO, view,
          multiLogHeader("MD_VIEWS", view.getViewName()), nView);
        storeGenerationOrder(nView);
        therEvent.setEventId(9);
        getAudience().fireListeners(therEvent);
    }
      catch (TranslationException e)
        {
        try{
          nView.setLanguage("FailedSQL");
          nView.save(this.getPersistenceManager());

          MigrationLogUtil.logThrowable(
                  MigrationAddinArb.getString("FAILED_TO_CONVERT") + " " +
                  MigrationAddinArb.getString("MD_VIEWS") +" "+ nView.getViewName() +" "+ e.getLocalizedMessage(), 
                  new Object[] { new ClickableLogInfo(nView, Messages.getString("ConverterWorker.138")) }, e);
        }catch(Exception ex){
          MigrationLogUtil.logThrowable(
              MigrationAddinArb.getString("FAILED_TO_CONVERT") + " " +
              MigrationAddinArb.getString("MD_VIEWS") +" "+ view.getViewName() +" "+ e.getLocalizedMessage(), 
              new Object[] { new ClickableLogInfo(view, Messages.getString("ConverterWorker.142")) }, e);
        }
      }
        
  } catch (NoCopyFoundException n ){
    // No copy means the view is logged and skipped, and finally still marks it translated.
    MigrationLogUtil.logThrowable(n.getLocalizedMessage(), Messages.getString("ConverterWorker.143"),n); //$NON-NLS-1$
      return;
  }catch(Exception ex)
  {
    
  }
  finally
  {
    setSourceTranslated(view);
    m_translatingObjects.pop();
  }
  }

	/**
	 * 
	 * transforms the identity columns of the converted model
	 * 
	 * 
	 * @throws ConvertException
	 */
	protected void transformIdentityColumns() throws ConvertException
	{
	
		// Runs MIGRATION.TRANSFORM_IDENTITY_COLUMNS on the converted connection with Y or N from
		// the migrate-12c setting. A SQL error is only logged: event 14 is not fired and
		// runConvert continues with the next pass.
		OracleCallableStatement ocs = null;
	
		ConvertEvent event = new ConvertEvent(13,
        "MD_COLUMNS", ""); //$NON-NLS-1$ //$NON-NLS-2$
    this.getAudience().fireListeners(event);
    try
		{
			ocs =
					(OracleCallableStatement) this.getPersistenceManager().getConn()
							.prepareCall("{call ? := MIGRATION.TRANSFORM_IDENTITY_COLUMNS(?,?)}"); //$NON-NLS-1$
			ocs.registerOutParameter(1, java.sql.Types.INTEGER);
			ocs.setLong(2, this.m_convertedConnectionId.getId());
			if(MigrationAddin.getMigrationConfig().getMigrate12c())
              ocs.setString(3, "Y");
            else
              ocs.setString(3, "N");
			ocs.execute();
			long i = ocs.getLong(1);
	
		}
		catch (SQLException e)
		{
			MigrationLogUtil.logThrowable(e.getLocalizedMessage(),Messages.getString("ConverterWorker.147"),e); //$NON-NLS-1$
			return;
		}
		finally
		{
	
			if (ocs != null)
			{
				try
				{
					ocs.close();
				}
				catch (Exception e1)
				{
	
				}
			}
		}
		event = new ConvertEvent(14,
        "MD_COLUMNS", ""); //$NON-NLS-1$ //$NON-NLS-2$
    this.getAudience().fireListeners(event);
    }

	
	protected void setMapId(DBObjectId mapId)
	{
		this.m_mapId = mapId;
	}

	protected DBObjectId getMapId()
	{
		return m_mapId;
	}

	

	protected TranslationSession getTranslationSession()
	{
		return m_translationSession;
	}

	protected void setTranslationSession(TranslationSession session)
	{
		this.m_translationSession = session;
	}

	/**
	 * Accepts either a persistable object, matched by its key, or a Long id, wrapped in a
	 * DBObjectId before lookup; any other argument is reported as not translated.
	 */
	public boolean isTranslated(Object source)
	{
	  if(source instanceof PersistableObject){
      if(m_translatedSourceObjects.contains(((PersistableObject)source).getKey()))
      {
        return true;
      }
    }
    else if(source instanceof Long){
      if(m_translatedSourceObjects.contains(new DBObjectId((Long)source)))
      {
        return true;
      }
    }
		return false;
	}
	
	//List to check that we dont recurse too far
	public boolean isTranslating(Object source)
	{
	  // The stack holds Long ids, so an object is matched by its key's id and a Long directly;
	  // other types give false.
	  if(source instanceof PersistableObject){
    if(m_translatingObjects.contains(( (PersistableObject)source).getKey().getId()))
	    {
	      return true;
	    }
    }
    else if(source instanceof Long){
      if(m_translatingObjects.contains(source))
      {
        return true;
      }
    }
	  return false;
	}
	
	/**
	 * On-demand translation of one object, chosen by object type: stored programs and views go to
	 * their individual methods, triggers to the view or table variant by their on-flag V or T, and
	 * other types do nothing. It builds a fresh context on the converted connection; if that fails
	 * the error is logged and translation proceeds with a null context. Any exception is logged
	 * and swallowed, so the caller's own translation continues.
	 */
	public void translate(Object source)
	{
		 if (shouldCancel())
	        {
	            ConvertEvent event = new ConvertEvent(-1, "TRANSLATE", ""); //$NON-NLS-1$ //$NON-NLS-2$
	            getAudience().fireListeners(event);
		    return;
	         }
		   
			PersistableObject pobj = (PersistableObject) source;
		    ITranslator translator=this.getPlatformConverter().getPlaformTranslator();
		    TranslationContext context = null;
		   
		    try {
				context =
					new TranslationContext(
					      getPersistenceManager(),
					      this.getConvertedConnectionId(),
					      100,
					      this.m_mapId);
		    } catch (PersistenceException e2) {
		      Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").
		        logp(Level.SEVERE, Messages.getString("ConverterWorker.148"), Messages.getString("ConverterWorker.149"), e2.getMessage(), e2); //$NON-NLS-1$ //$NON-NLS-2$
	          Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
	          e2.getStackTrace()[0].toString(), e2);
		    }
			try
			{
			  TranslationDBObject tdbobj = ConvertUtils.asTranslationDBObject(pobj,this.getPersistenceManager());
			  // Objects that cannot be turned into a translation object are skipped.
			  if(tdbobj==null) return;
			   if (pobj.getObjectType().equalsIgnoreCase("MD_STORED_PROGRAMS"))
		        {
			        MdStoredProgram procedure = (MdStoredProgram) pobj;
			        
			        translateIndividualStoredProgram(translator, context, tdbobj, procedure);    
		        }
			    else
	          if (pobj.getObjectType().equalsIgnoreCase("MD_VIEWS"))
	            {

	              MdView view=(MdView)pobj;
	              
	              translateIndividualViewDefinition(translator, context, tdbobj, view);  
				            }   
           else
              if (pobj.getObjectType().equalsIgnoreCase("MD_TRIGGERS"))
	            {

	              MdTrigger trigger=(MdTrigger)pobj;

	              if(trigger.getTriggerOnFlag().equalsIgnoreCase("V")){
	                translateIndividualViewTrigger(translator, context, tdbobj, trigger);
	              }
	             else
	              if(trigger.getTriggerOnFlag().equalsIgnoreCase("T")){
	                translateIndividualTableTrigger(translator, context, tdbobj, trigger);	
	              }
				           
				   }        
		        } 
				
		catch (Exception e)
		{
			Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").
			  logp(Level.SEVERE, Messages
					.getString("ConverterWorker.150"), //$NON-NLS-1$
					Messages.getString("ConverterWorker.151"), e.getMessage(), e); //$NON-NLS-1$

			Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
			  e.getStackTrace()[0].toString(), e);
		}
	
	
	}
	
	 
    
	/**
	 * Header for a committed per-object log: the localized label for the MD table type and the
	 * object name, formatted into the CONVERT_MULTIPLE_LIMITATIONS message.
	 */
	static private String multiLogHeader(String mdtableType,
                                             String tableName)
  {
      String bundleTag = "CONVERT_MULTIPLE_LIMITATIONS"; //$NON-NLS-1$
      String mdtableLabel = ResourceBundle.getBundle("oracle.dbtools.migration." +
              "workbench.core.MigrationLogResourceBundle").getString(mdtableType);
      
      String result =
          MessageFormat.format(MigrationAddinArb.getString(bundleTag),
                               mdtableLabel, tableName);
      return result;
  }
	
		
	/**
	 * The set is null until runConvert creates it, so objects translated outside a run are not
	 * recorded.
	 */
	private void setSourceTranslated(PersistableObject pobj)
	{
		if (m_translatedSourceObjects!=null){
  		m_translatedSourceObjects.add(pobj.getKey());
		}
	}
	
	/**
	 * Deletes the converted connection and clears both fields so later calls see no connection; a
	 * delete failure is logged as a warning and the fields are kept.
	 */
	private void rollbackConvert(){
	  if(m_convertedConnection==null) return;
	  try {
      m_convertedConnection.delete(this.getPersistenceManager());
      m_convertedConnection=null;
      m_convertedConnectionId=null;
    } catch (PersistenceException pe) {
      s_logger.log(Level.WARNING, //$NON-NLS-1$
        "Convert.ERROR_ROLLING_BACK", new Object[] { pe.getLocalizedMessage() }); //$NON-NLS-1$
    }
	}
	
	  
	
  
}
