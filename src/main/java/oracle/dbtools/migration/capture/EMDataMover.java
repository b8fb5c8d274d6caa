package oracle.dbtools.migration.capture;

/**
 * <datamover perdatabase="true">
 *   <sourcequery>
 *       <sql><![CDATA[
 *       SELECT 
 *               name
 *       FROM 
 *               sys.systypes
 *       order by
 *               name
 *       ]]></sql>
 *   </sourcequery>
 *      <stageinsert
 *                          >
 *           <sql><![CDATA[ :_OFFLINE( insert into dm_offline_type_tab(name) values (:Name)) ]]>
 *           </sql>
 *   </stageinsert>
 * </datamover>
 *
 */
public class EMDataMover
{
    /**
     * These are set only by the constructor. The class has no setters.
     */
    boolean m_perdatabase = false;
    boolean m_translation = false;
    EMSQL m_sourceQuery = null;
    EMSQL m_stageInsert = null;
    

    /**
     * perdatabase - whether it is need in main or per database? By default is it for per database.
     * sourcequery - SQL to run in source DB, should be the same in both online and offline mode
     * stageinsert - SQL to run in offline DB to insert data, should be execute once for online mode or for each database in offline mode
     * 
     * @param perdatabase
     * @param translation
     * @param sourceQuery
     * @param stageInsert
     */
    public EMDataMover(boolean perdatabase, boolean translation,  EMSQL sourceQuery, EMSQL stageInsert)
    {
        this.m_perdatabase = perdatabase;
        this.m_translation = translation;
        this.m_sourceQuery = sourceQuery;
        this.m_stageInsert = stageInsert;        
    }
    

    public boolean isPerDatabaseRequired()
    {
        return this.m_perdatabase;
    }

    public boolean isTranslationRequired()
    {
        return this.m_translation;
    }

    public EMSQL getSourceQuery()
    {
        return this.m_sourceQuery;
    }
    
    public EMSQL getStageInsert()
    {
        return this.m_stageInsert;
    }
    
    public boolean hasOUT()
    {
        // Requires a non-null stage insert.
        return (getStageInsert().getProperty("out") != null);
    }
    
    /**
     * property names are the out names
     * @return
     */
    public String[] getOUT()
    {
        // Call only when hasOUT() is true. Repeated "out" properties are joined with commas by
        // EMSQL, so "a,b" splits to {"a","b"} in document order.
        return getStageInsert().getProperty("out").split(",");
    }
}
