/*
 * Entity for MD_PACKAGES rows. A new package is built from its schema id, name and language, and
 * its header, native SQL and comments are then set. Header and native SQL travel as ClobHelper
 * values both ways.
 */
package oracle.dbtools.metadata.persistence;

public class MdPackage extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_PACKAGES";

    public MdPackage()
    {
        super(TABLE_NAME);
    }

    public MdPackage(DBObjectId schemaId, String name, String language)
    {
        this();
        set("SCHEMA_ID_FK", schemaId);
        set("NAME", name);
        set("LANGUAGE", language);
    }

    public static MdPackage retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdPackage(), mgr, id);
    }

    /**
     * retrieve loads CLOB columns as ClobHelper, which is why the result is cast to that type
     * rather than to String.
     */
    public ClobHelper getPackageHeader()
    { return (ClobHelper) get("PACKAGE_HEADER"); }

    public ClobHelper getNativeSql()
    { return (ClobHelper) get("NATIVE_SQL"); }

    public String getComments()
    { return (String) get("COMMENTS"); }

    public DBObjectId getSchemaId()
    { return (DBObjectId) get("SCHEMA_ID_FK"); }

    /**
     * Wrapping the text in ClobHelper gives the field the CLOB type, so it matches what
     * getPackageHeader expects after a reload.
     */
    public void setPackageHeader(String packageHeader)
    { set("PACKAGE_HEADER", new ClobHelper(packageHeader)); }

    public void setNativeSql(String nativeSql)
    { set("NATIVE_SQL", new ClobHelper(nativeSql)); }

    public void setComments(String comments)
    { set("COMMENTS", comments); }
}
