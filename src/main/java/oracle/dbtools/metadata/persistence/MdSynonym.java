/*
 * Row type of MD_SYNONYMS. The getters cast the stored SCHEMA_ID_FK and NAME values back to
 * DBObjectId and String.
 */
package oracle.dbtools.metadata.persistence;

public class MdSynonym extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_SYNONYMS";

    public MdSynonym()
    {
        super(TABLE_NAME);
    }

    public MdSynonym(DBObjectId schemaId, String name)
    {
        // Chains to the no-argument constructor first, so the table name is fixed before the two
        // columns are set.
        this();
        set("SCHEMA_ID_FK", schemaId);
        set("NAME", name);
    }

    public static MdSynonym retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdSynonym(), mgr, id);
    }

    public String getName()
    { return (String) get("NAME"); }

    public DBObjectId getSchemaId()
    { return (DBObjectId) get("SCHEMA_ID_FK"); }
}
