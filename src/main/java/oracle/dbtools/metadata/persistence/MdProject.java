/*
 * Entity for MD_PROJECTS rows, keyed by id and named by PROJECT_NAME. The project name is set at
 * construction or through rename, and comments through setComments.
 */
package oracle.dbtools.metadata.persistence;

public class MdProject extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_PROJECTS";

    public MdProject()
    {
        super(TABLE_NAME);
    }

    public MdProject(String projectName)
    {
        this();
        set("PROJECT_NAME", projectName);
    }

    public static MdProject retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdProject(), mgr, id);
    }

    public String getProjectName()
    { return (String) get("PROJECT_NAME"); }

    public String getComments()
    { return (String) get("COMMENTS"); }

    /**
     * Returns the same PROJECT_NAME field as getProjectName.
     */
    public String getObjectName()
    { return (String) get("PROJECT_NAME"); }

    public void setComments(String comments)
    { set("COMMENTS", comments); }

    /**
     * Overwrites the same PROJECT_NAME field that the constructor sets.
     */
    public void rename(String projectName)
    { set("PROJECT_NAME", projectName); }
}
