/*
 * Entity for MD_INDEX_DETAILS rows, each linking an index to one of its columns. It is created new
 * from the two ids or loaded whole by id.
 */
package oracle.dbtools.metadata.persistence;

public class MdIndexDetail extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_INDEX_DETAILS";

    public MdIndexDetail()
    {
        super(TABLE_NAME);
    }

    /**
     * Both ids are stored as DBObjectId-typed fields, the same type retrieve gives columns whose
     * names end in _FK.
     */
    public MdIndexDetail(DBObjectId indexId, DBObjectId columnId)
    {
        this();
        set("INDEX_ID_FK", indexId);
        set("COLUMN_ID_FK", columnId);
    }

    public static MdIndexDetail retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdIndexDetail(), mgr, id);
    }

    public DBObjectId getColumnId()
    { return (DBObjectId) get("COLUMN_ID_FK"); }
}
