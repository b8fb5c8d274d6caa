/*
 * Row type of MD_OTHER_OBJECTS. retrieveExistingInstance hands a new empty instance and the id to
 * the inherited load, then returns its result.
 */
package oracle.dbtools.metadata.persistence;

public class MdOtherObject extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_OTHER_OBJECTS";

    public MdOtherObject()
    {
        super(TABLE_NAME);
    }

    public static MdOtherObject retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdOtherObject(), mgr, id);
    }
}
