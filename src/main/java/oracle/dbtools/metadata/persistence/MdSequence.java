/*
 * A repository object bound to the MD_SEQUENCES table. retrieveExistingInstance fills a new
 * instance through load, and the getters read the name and schema-key columns and the seed and
 * increment properties.
 */
package oracle.dbtools.metadata.persistence;

public class MdSequence extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_SEQUENCES";

    public MdSequence()
    {
        super(TABLE_NAME);
    }

    public static MdSequence retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdSequence(), mgr, id);
    }

    public String getName()
    { return (String) get("NAME"); }

    public DBObjectId getSchemaId()
    { return (DBObjectId) get("SCHEMA_ID_FK"); }

    /**
     * Both this getter and getIncrementBy fall back to "1" when the property is absent, so a
     * sequence with no stored seed starts at 1 and steps by 1.
     */
    public String getStartWith()
    { return getProperty("SEEDVALUE") == null ? "1" : getProperty("SEEDVALUE"); }

    public String getIncrementBy()
    { return getProperty("INCREMENT") == null ? "1" : getProperty("INCREMENT"); }
}
