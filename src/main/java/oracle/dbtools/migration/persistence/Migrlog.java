/*
 * Reads one row of the repository's MIGRLOG table as a typed record. The no-argument constructor
 * binds a blank instance to that table name, retrieveExistingInstance fills a new one through the
 * inherited load for the given id, and each getter casts the value the inherited get returns for
 * one column.
 */
package oracle.dbtools.migration.persistence;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.RepositoryObject;

public class Migrlog extends RepositoryObject
{
    public static final String TABLE_NAME = "MIGRLOG";

    public Migrlog()
    {
        super(TABLE_NAME);
    }

    /**
     * A new Migrlog is built on every call, so rows loaded separately share no state.
     */
    public static Migrlog retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new Migrlog(), mgr, id);
    }

    /**
     * Links a child entry to the row it was logged under; MigrationLogPersistenceHandler writes
     * this column as null for top-level records and as the parent's generated id for their
     * children.
     */
    public DBObjectId getParentLogId()
    { return (DBObjectId) get("PARENT_LOG_ID"); }

    public Integer getSeverity()
    { return (Integer) get("SEVERITY"); }

    public String getLogtext()
    { return (String) get("LOGTEXT"); }

    public java.sql.Date getLogDate()
    { return (java.sql.Date) get("LOG_DATE"); }

    public DBObjectId getRefObjectId()
    { return (DBObjectId) get("REF_OBJECT_ID"); }

    public String getRefObjectType()
    { return (String) get("REF_OBJECT_TYPE"); }

    public String getPhase()
    { return (String) get("PHASE"); }
}
