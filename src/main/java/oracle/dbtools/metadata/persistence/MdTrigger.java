/*
 * Entity for MD_TRIGGERS rows attached to a table or view. The constructor stores the owner id,
 * the on-flag and the language. The name and native SQL are set afterwards, and the SQL can be
 * given either as text or as an already wrapped ClobHelper.
 */
package oracle.dbtools.metadata.persistence;

public class MdTrigger extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_TRIGGERS";

    public MdTrigger()
    {
        super(TABLE_NAME);
    }

    /**
     * TRIGGER_NAME is not set here; setTriggerName must be called for getTriggerName to return
     * anything on a new instance.
     */
    public MdTrigger(DBObjectId tableOrViewId, String triggerOnFlag, String language)
    {
        this();
        set("TABLE_OR_VIEW_ID_FK", tableOrViewId);
        set("TRIGGER_ON_FLAG", triggerOnFlag);
        set("LANGUAGE", language);
    }

    public static MdTrigger retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdTrigger(), mgr, id);
    }

    public String getTriggerName()
    { return (String) get("TRIGGER_NAME"); }

    public String getTriggerOnFlag()
    { return (String) get("TRIGGER_ON_FLAG"); }

    public DBObjectId getTableOrViewId()
    { return (DBObjectId) get("TABLE_OR_VIEW_ID_FK"); }

    public ClobHelper getNativeSql()
    { return (ClobHelper) get("NATIVE_SQL"); }

    public String getLanguage()
    { return (String) get("LANGUAGE"); }

    public void setTriggerName(String triggerName)
    { set("TRIGGER_NAME", triggerName); }

    /**
     * Wraps plain text; the overload below stores an existing ClobHelper as it is.
     */
    public void setNativeSql(String nativeSql)
    { set("NATIVE_SQL", new ClobHelper(nativeSql)); }

    /**
     * Accepts a value such as one returned by another object's getNativeSql, without wrapping it
     * again.
     */
    public void setNativeSql(ClobHelper nativeSql)
    { set("NATIVE_SQL", nativeSql); }

    public void setLanguage(String language)
    { set("LANGUAGE", language); }
}
