/*
 * Repository record of the MIGR_DATATYPE_TRANSFORM_MAP table: a named map belonging to a project.
 * New rows are built with the project key and a name, and existing rows are loaded by id through
 * RepositoryObject.
 */
package oracle.dbtools.migration.persistence;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.RepositoryObject;

public class MigrDatatypeTransformMap extends RepositoryObject
{
    public static final String TABLE_NAME = "MIGR_DATATYPE_TRANSFORM_MAP";

    public MigrDatatypeTransformMap()
    {
        super(TABLE_NAME);
    }

    /**
     * Links the new map to its project through the PROJECT_ID_FK column.
     */
    public MigrDatatypeTransformMap(DBObjectId projectId)
    {
        this();
        set("PROJECT_ID_FK", projectId);
    }

    public static MigrDatatypeTransformMap retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MigrDatatypeTransformMap(), mgr, id);
    }

    public void setMapName(String mapName)
    { set("MAP_NAME", mapName); }
}
