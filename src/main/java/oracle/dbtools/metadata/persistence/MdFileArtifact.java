/*
 * Entity for MD_FILE_ARTIFACTS rows. A new instance is filled column by column through the
 * setters, each of which stores one value as a field typed from the value's class.
 * retrieveExistingInstance instead sets the key and reads the whole existing row.
 */
package oracle.dbtools.metadata.persistence;

public class MdFileArtifact extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_FILE_ARTIFACTS";

    public MdFileArtifact()
    {
        super(TABLE_NAME);
    }

    public static MdFileArtifact retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdFileArtifact(), mgr, id);
    }

    /**
     * Priority and line are the Integer-typed columns here. A null argument is stored as a
     * string-typed field, because set picks the type from the value's class.
     */
    public void setPriority(Integer priority)
    { set("PRIORITY", priority); }

    /**
     * A java.sql.Date value makes set give this field the date type.
     */
    public void setDueDate(java.sql.Date dueDate)
    { set("DUE_DATE", dueDate); }

    public void setStatus(String status)
    { set("STATUS", status); }

    public void setDescription(String description)
    { set("DESCRIPTION", description); }

    public void setPattern(String pattern)
    { set("PATTERN", pattern); }

    public void setStringFound(String stringFound)
    { set("STRING_FOUND", stringFound); }

    public void setStringReplaced(String stringReplaced)
    { set("STRING_REPLACED", stringReplaced); }

    public void setType(String type)
    { set("TYPE", type); }

    public void setLine(Integer line)
    { set("LINE", line); }

    public void setDbType(String dbType)
    { set("DB_TYPE", dbType); }

    public void setCodeType(String codeType)
    { set("CODE_TYPE", codeType); }
}
