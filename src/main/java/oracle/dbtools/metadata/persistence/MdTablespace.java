/*
 * Row type of MD_TABLESPACES. retrieveExistingInstance passes a new empty instance and the id to
 * the inherited load.
 */
package oracle.dbtools.metadata.persistence;

public class MdTablespace extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_TABLESPACES";

    public MdTablespace()
    {
        super(TABLE_NAME);
    }

    public static MdTablespace retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdTablespace(), mgr, id);
    }
}
