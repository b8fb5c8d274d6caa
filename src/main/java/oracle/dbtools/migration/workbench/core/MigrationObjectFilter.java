/*
 * Describes which objects of one type a migration step should pick, and renders that choice as SQL
 * text. The constructor used fixes the filter kind: all objects, a list of names, a
 * caller-supplied condition, or a list of object ids. Each kind-specific getter or adder throws
 * IllegalStateException when called on a filter of another kind. toWhereClause and
 * toConditionClause build their text through toWhereCondition.
 * toWhereConditionForMigrationRepository first maps the object type, read as a repository table
 * name, to its name and id columns through a static table.
 */
package oracle.dbtools.migration.workbench.core;

import java.util.ArrayList;
import java.util.ListIterator;

import oracle.dbtools.metadata.persistence.DBObjectId;

public class MigrationObjectFilter
  {
    /**
     * Filter kinds stored in m_filterType. toWhereCondition treats any value other than ALL,
     * WHERECLAUSE and NAMELIST as an object-id list.
     */
    public static final int FILTERTYPE_ALL = 0, FILTERTYPE_NAMELIST = 1,
                            FILTERTYPE_WHERECLAUSE = 2,
                            FILTERTYPE_OBJECTIDLIST = 3;

    private String m_objectType;
    private ArrayList<String> m_objectNames;
    private String m_whereClause;
    // this container contains DBObjectIds
    private ArrayList<DBObjectId> m_objectIdList;
    private int m_filterType;
    /**
     * Held for callers only; none of the SQL built here reads it.
     */
    private String m_databaseListString;

    /**
     * Sets the kind first, because the where-clause setter and the list adders called by the
     * public constructors check it before storing anything.
     */
    protected MigrationObjectFilter(int filterType, String objectType)
      {
        setFilterType(filterType);
        setObjectType(objectType);
      }

    public MigrationObjectFilter(String objectType)
      {
        this(MigrationObjectFilter.FILTERTYPE_ALL, objectType);
      }

    /**
     * Builds a name-list filter; a null names array throws NullPointerException in the loop, while
     * an empty array leaves an empty list.
     */
    public MigrationObjectFilter(String objectType, String[] objectNames)
      {
        this(MigrationObjectFilter.FILTERTYPE_NAMELIST, objectType);

        m_objectNames = new ArrayList<String>();

        for (String objectName : objectNames)
          addObjectName(objectName);
      }

    /**
     * The clause is the text placed after the column, for example LIKE 'EMP%' gives TABLE_NAME
     * LIKE 'EMP%' for column TABLE_NAME.
     */
    public MigrationObjectFilter(String objectType, String whereClause)
      {
        this(MigrationObjectFilter.FILTERTYPE_WHERECLAUSE, objectType);

        setWhereClause(whereClause);
      }

    /**
     * Builds an object-id filter, copying each id from the array into its own list, so later
     * changes to the array do not affect the filter.
     */
    public MigrationObjectFilter(String objectType, DBObjectId[] objectIds)
      {
        this(MigrationObjectFilter.FILTERTYPE_OBJECTIDLIST, objectType);

        m_objectIdList = new ArrayList<DBObjectId>();

        for (DBObjectId id : objectIds)
          addObjectId(id);
      }

    public int getFilterType()
      {
        return m_filterType;
      }

    protected void setFilterType(int filterType)
      {
        m_filterType = filterType;
      }

    /**
     * Returns a new array on each call, so the caller cannot change the stored name list through
     * it.
     */
    public String[] getObjectNames()
      {
        if (this.getFilterType() != MigrationObjectFilter.FILTERTYPE_NAMELIST)
          throw new IllegalStateException(Messages
              .getString("MigrationObjectFilter.0")); //$NON-NLS-1$

        return m_objectNames
            .toArray(new String[m_objectNames.size()]);
      }

    public DBObjectId[] getObjectIds()
      {
        if (this.getFilterType() != MigrationObjectFilter.FILTERTYPE_OBJECTIDLIST)
          throw new IllegalStateException(Messages
              .getString("MigrationObjectFilter.1")); //$NON-NLS-1$

        return m_objectIdList
            .toArray(new DBObjectId[m_objectIdList.size()]);
      }

    public String getObjectType()
      {
        return m_objectType;
      }

    protected void setObjectType(String objectType)
      {
        m_objectType = objectType;
      }

    public String getWhereClause()
      {
        if (this.getFilterType() != MigrationObjectFilter.FILTERTYPE_WHERECLAUSE)
          throw new IllegalStateException(Messages
              .getString("MigrationObjectFilter.2")); //$NON-NLS-1$

        return m_whereClause;
      }

    public void setWhereClause(String whereClause)
      {
        if (this.getFilterType() != MigrationObjectFilter.FILTERTYPE_WHERECLAUSE)
          throw new IllegalStateException(Messages
              .getString("MigrationObjectFilter.3")); //$NON-NLS-1$

        m_whereClause = whereClause;
      }

    public void addObjectName(String objectName)
      {
        if (this.getFilterType() != MigrationObjectFilter.FILTERTYPE_NAMELIST)
          throw new IllegalStateException(Messages
              .getString("MigrationObjectFilter.4")); //$NON-NLS-1$

        m_objectNames.add(objectName);
      }

    public void addObjectId(DBObjectId objectId)
      {
        if (this.getFilterType() != MigrationObjectFilter.FILTERTYPE_OBJECTIDLIST)
          throw new IllegalStateException(Messages
              .getString("MigrationObjectFilter.5")); //$NON-NLS-1$

        m_objectIdList.add(objectId);
      }

    /**
     * Builds an IN list of SQL string literals, for example names A and O'B give IN ('A', 'O''B').
     * The separator is added only when another name follows.
     */
    private String getQuotedNameList()
      {
        if (m_objectNames.size() == 0)
          return ""; //$NON-NLS-1$

        StringBuffer conditionBuff = new StringBuffer();

        conditionBuff.append("IN ("); //$NON-NLS-1$

        ListIterator itr = m_objectNames.listIterator();
        String objectName;

        while (itr.hasNext())
          {
            objectName = (String) itr.next();

            if (objectName.length() > 0)
              {
                conditionBuff.append('\''); //$NON-NLS-1$
                // double embedded quotes so the name stays one SQL literal
                conditionBuff.append(objectName.replace("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
                conditionBuff.append('\''); //$NON-NLS-1$
              }

            if (itr.hasNext())
              conditionBuff.append(", "); //$NON-NLS-1$
          }

        conditionBuff.append(')'); //$NON-NLS-1$

        return conditionBuff.toString();
      }

    /**
     * Builds an IN list from each id's getId() value written without quotes, for example ids with
     * values 5 and 7 give IN (5, 7).
     */
    private String getObjectIdInClause()
      {
        if (m_objectIdList.size() == 0)
          return ""; //$NON-NLS-1$

        StringBuffer conditionBuff = new StringBuffer();

        conditionBuff.append("IN ("); //$NON-NLS-1$

        ListIterator itr = m_objectIdList.listIterator();
        DBObjectId objectId;

        while (itr.hasNext())
          {
            objectId = (DBObjectId) itr.next();

            conditionBuff.append(objectId.getId());

            if (itr.hasNext())
              conditionBuff.append(", "); //$NON-NLS-1$
          }

        conditionBuff.append(')'); //$NON-NLS-1$

        return conditionBuff.toString();
      }

    /**
     * Returns the column, a space, then the kind's text, for example column TABLE_NAME on a name
     * list gives TABLE_NAME IN ('A'). The ALL kind returns 1=1 instead, so the condition matches
     * every row and ignores the column.
     */
    private String toWhereCondition(String objectNameColumn)
      {
        if (this.getFilterType() == MigrationObjectFilter.FILTERTYPE_ALL)
          return "1=1"; //$NON-NLS-1$

        StringBuffer whereClause = new StringBuffer();

        whereClause.append(objectNameColumn);
        whereClause.append(' ');

        if (this.getFilterType() == MigrationObjectFilter.FILTERTYPE_WHERECLAUSE)
          whereClause.append(getWhereClause());
        else
        if (this.getFilterType() == MigrationObjectFilter.FILTERTYPE_NAMELIST)
          whereClause.append(getQuotedNameList());
        else
          whereClause.append(getObjectIdInClause());

        return whereClause.toString();
      }

    /**
     * Prefixes WHERE, so a filter of kind ALL yields WHERE 1=1.
     */
    public String toWhereClause(String objectNameColumn)
      {
        StringBuffer whereClause = new StringBuffer();

        whereClause.append("WHERE "); //$NON-NLS-1$
        whereClause.append(toWhereCondition(objectNameColumn));

        return whereClause.toString();
      }

    /**
     * Picks the column to test by kind: an id-list filter compares the id column and every other
     * kind compares the name column, so callers pass both.
     */
    public String toConditionClause(String objectNameColumn,
        String objectIdColumn)
      {
        if (this.getFilterType() == MigrationObjectFilter.FILTERTYPE_OBJECTIDLIST)
          return toWhereCondition(objectIdColumn);

        return toWhereCondition(objectNameColumn);
      }

    /**
     * Maps the object type, read as a repository table name, to its columns: MD_TABLES gives
     * TABLE_NAME and ID, and MD_SCHEMAS gives NAME and ID. A type with no entry throws
     * IllegalStateException.
     */
    public String toWhereConditionForMigrationRepository()
      {
        String nameField = findNameField();
        String idField = findIdField();

        // Every entry in S_REPOINFO gets non-null columns through the constructor defaults, so
        // null here means only that the type matched no entry.
        if (nameField == null || idField == null)
          throw new IllegalStateException(Messages
              .getString("MigrationObjectFilter.14")); //$NON-NLS-1$

        return toConditionClause(nameField, idField);
      }

    public void setSelectedDatabaseListString(String databaseListString)
      {
        m_databaseListString = databaseListString;
      }

    public String getSelectedDatabaseListString()
      {
        return m_databaseListString;
      }

    // *****************************************************************************
    // The following data and methods are used to support the
    // toWhereConditionForMigrationRepository() method.
    // *****************************************************************************
    private static final MigrationRepoMeta[] S_REPOINFO = new MigrationRepoMeta[] {
        new MigrationRepoMeta("MD_CATALOGS", "CATALOG_NAME"), //$NON-NLS-1$ //$NON-NLS-2$
        new MigrationRepoMeta("MD_COLUMNS", "COLUMN_NAME"), //$NON-NLS-1$ //$NON-NLS-2$
        new MigrationRepoMeta("MD_CONSTRAINTS"), //$NON-NLS-1$
        new MigrationRepoMeta("MD_GROUPS", "GROUP_NAME"), //$NON-NLS-1$ //$NON-NLS-2$
        new MigrationRepoMeta("MD_INDEXES", "INDEX_NAME"), //$NON-NLS-1$ //$NON-NLS-2$
        new MigrationRepoMeta("MD_OTHER_OBJECTS"), //$NON-NLS-1$
        new MigrationRepoMeta("MD_PACKAGES"), //$NON-NLS-1$
        new MigrationRepoMeta("MD_PRIVILEGES", "PRIVILEGE_NAME"), //$NON-NLS-1$ //$NON-NLS-2$
        new MigrationRepoMeta("MD_SCHEMAS"), //$NON-NLS-1$
        new MigrationRepoMeta("MD_SEQUENCES"), //$NON-NLS-1$
        new MigrationRepoMeta("MD_STORED_PROGRAMS"), //$NON-NLS-1$
        new MigrationRepoMeta("MD_SYNONYMS"), //$NON-NLS-1$
        new MigrationRepoMeta("MD_TABLES", "TABLE_NAME"), //$NON-NLS-1$ //$NON-NLS-2$
        new MigrationRepoMeta("MD_TABLESPACES", "TABLESPACE_NAME"), //$NON-NLS-1$ //$NON-NLS-2$
        new MigrationRepoMeta("MD_TRIGGERS", "TRIGGER_NAME"), //$NON-NLS-1$ //$NON-NLS-2$
        new MigrationRepoMeta("MD_USER_DEFINED_DATA_TYPES", "DATA_TYPE_NAME"), //$NON-NLS-1$ //$NON-NLS-2$
        new MigrationRepoMeta("MD_USERS", "USERNAME"), //$NON-NLS-1$ //$NON-NLS-2$
        new MigrationRepoMeta("MD_VIEWS", "VIEW_NAME") }; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Linear search using case-sensitive equals; the first entry whose table name equals the
     * object type wins.
     */
    private String findNameField()
      {
        for (MigrationRepoMeta meta : S_REPOINFO)
          {
            if (meta.m_tableName.equals(this.getObjectType()))
              {
                return meta.m_nameField;
              }
          }

        return null;
      }

    private String findIdField()
      {
        for (MigrationRepoMeta meta : S_REPOINFO)
          {
            if (meta.m_tableName.equals(this.getObjectType()))
              {
                return meta.m_idField;
              }
          }

        return null;
      }

    /**
     * One row of the repository lookup table: a table name, the column holding an object's name,
     * and the column holding its id.
     */
    private static class MigrationRepoMeta
      {
        public String m_tableName;
        public String m_nameField;
        public String m_idField;

        public MigrationRepoMeta(String tableName, String nameField,
            String idField)
          {
            m_tableName = tableName;
            m_nameField = nameField;
            m_idField = idField;
          }

        /**
         * Defaults the id column to ID, which every entry in S_REPOINFO ends up using.
         */
        public MigrationRepoMeta(String tableName, String nameField)
          {
            this(tableName, nameField, "ID"); //$NON-NLS-1$
          }

        /**
         * Defaults the name column to NAME and, through the two-argument form, the id column to
         * ID.
         */
        public MigrationRepoMeta(String tableName)
          {
            this(tableName, "NAME"); //$NON-NLS-1$
          }
      }
  }
