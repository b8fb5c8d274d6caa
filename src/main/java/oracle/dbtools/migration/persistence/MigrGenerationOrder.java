/*
 * Repository record of MIGR_GENERATION_ORDER: it places one object of a converted-model
 * connection, by id and type, at a position in the generation sequence.
 * MigrGenerationOrderIterator reads these rows for a connection in GENERATION_ORDER order.
 */
package oracle.dbtools.migration.persistence;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.RepositoryObject;

public class MigrGenerationOrder extends RepositoryObject
{
    public static final String TABLE_NAME = "MIGR_GENERATION_ORDER";

    public MigrGenerationOrder()
    {
        super(TABLE_NAME);
    }

    /**
     * The int position is stored boxed as the GENERATION_ORDER column value, and the object id and
     * type are stored with it.
     */
    public MigrGenerationOrder(DBObjectId connectionId, DBObjectId objectId, String objectType, int generationOrder)
    {
        this();
        set("CONNECTION_ID_FK", connectionId);
        set("OBJECT_ID", objectId);
        set("OBJECT_TYPE", objectType);
        set("GENERATION_ORDER", Integer.valueOf(generationOrder));
    }

    public static MigrGenerationOrder retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MigrGenerationOrder(), mgr, id);
    }

    /**
     * Unlike retrieveExistingInstance, this goes through handle rather than load and declares no
     * persistence exceptions.
     */
    public static MigrGenerationOrder getExistingInstance(DBObjectId id)
    {
        return handle(new MigrGenerationOrder(), id);
    }

    public DBObjectId getObjectId()
    { return (DBObjectId) get("OBJECT_ID"); }

    public String getObjectType()
    { return (String) get("OBJECT_TYPE"); }

    public void setGenerationOrder(int generationOrder)
    { set("GENERATION_ORDER", Integer.valueOf(generationOrder)); }
}
