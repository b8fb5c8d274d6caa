/*
 * Wraps one MD_APPLICATIONS row, with each accessor reading or writing one column through the
 * inherited get and set.
 */
package oracle.dbtools.metadata.persistence;

public class MdApplication extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_APPLICATIONS";

    public MdApplication()
    {
        super(TABLE_NAME);
    }

    public static MdApplication retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        // Fills a fresh, empty instance for the given id through the inherited load, which may
        // throw NoSuchObjectException.
        return load(new MdApplication(), mgr, id);
    }

    public String getName()
    { return (String) get("NAME"); }

    public String getBaseDir()
    { return (String) get("BASE_DIR"); }

    public String getOutputDir()
    { return (String) get("OUTPUT_DIR"); }

    /**
     * The stored INPLACE value must be an Integer or null; otherwise this cast throws
     * ClassCastException.
     */
    public Integer getInplace()
    { return (Integer) get("INPLACE"); }

    public void setName(String name)
    { set("NAME", name); }

    public void setDescription(String description)
    { set("DESCRIPTION", description); }

    public void setBaseDir(String baseDir)
    { set("BASE_DIR", baseDir); }

    public void setInplace(Integer inplace)
    { set("INPLACE", inplace); }

    public void setOutputDir(String outputDir)
    { set("OUTPUT_DIR", outputDir); }

    public void setBackupDir(String backupDir)
    { set("BACKUP_DIR", backupDir); }
}
