package oracle.dbtools.metadata.persistence;

/**
 * SQL queries that are accessed at a low level.
 */
public class PersistenceLayerQueries
{
  //
  /**
   * This returns the ID for the column with a given name in a table - case insensitive.  Table ID
   * and associated column name are paramters 1 & 2.
   */
  public static final String GET_COLUMNID_BY_NAME = "SELECT ID FROM MD_COLUMNS WHERE TABLE_ID_FK=? AND UPPER(TRIM(COLUMN_NAME))=UPPER(TRIM(?))";
  //
  /**
   * This query returns the Id for the table at a give schema and name values..
   */
  public static final String GET_TABLEID_BY_NAME = "SELECT ID FROM MD_TABLES WHERE SCHEMA_ID_FK=? AND UPPER(TABLE_NAME)=UPPER(?)";
  //
  /**
   * This query returns the ID for the procedure by name and schema.
   */
  public static final String GET_STOREDPROGRAMID_BY_NAME = "SELECT ID FROM MD_STORED_PROGRAMS WHERE SCHEMA_ID_FK=? AND UPPER(NAME)=UPPER(?)";
  //
  /**
   * This query returns the ID for the view by schema id and view name
   */
  public static final String GET_VIEWID_BY_NAME = "SELECT ID FROM MD_VIEWS WHERE SCHEMA_ID_FK=? AND UPPER(VIEW_NAME)=UPPER(?)";
  //
  /**
   * This query returns a schema ID by providing a catalog id and schema name
   */
  public static final String GET_SCHEMAID_BY_NAME = "SELECT ID FROM MD_SCHEMAS WHERE CATALOG_ID_FK=? AND UPPER(NAME)=UPPER(?)";
  //
  /**
   * This query returns a catalog id by providing an connection id and catalog name
   */
  public static final String GET_CATALOGID_BY_NAME = "SELECT ID FROM MD_CATALOGS WHERE CONNECTION_ID_FK=?  AND UPPER(CATALOG_NAME) =UPPER(?)";
  //
  /** This query returns a schema ID by providing an catalog id and username. */
  public static final String GET_SCHEMAID_BY_USERNAME = "SELECT U.SCHEMA_ID_FK FROM MD_USERS U, MD_SCHEMAS S WHERE S.ID = U.SCHEMA_ID_FK AND S.CATALOG_ID_FK=? AND U.USERNAME=?";
  //
  /** This query returns (a) schema ID(s) by providing an catalog id and group_name. */
  public static final String GET_SCHEMAID_BY_GROUPNAME = "SELECT G.SCHEMA_ID_FK FROM MD_GROUPS G, MD_SCHEMAS S WHERE S.ID = G.SCHEMA_ID_FK AND S.CATALOG_ID_FK=? AND G.GROUP_NAME=?";
  //
  /**
   * This query returns column id from given order column id.
   */
  public static final String GET_COLUMNID_BY_ORDER = "SELECT ID FROM MD_COLUMNS WHERE TABLE_ID_FK=? AND COLUMN_ORDER=?";
  //
  /**
   * This query returns a list of RESERVED OracleWords from V$RESERVEDWORDS
   * 
   */
  public static final String GET_RESERVED_WORDS = "SELECT KEYWORD FROM V$RESERVEDWORDS WHERE RESERVED='Y'";
  //
  /**
   * This query returns a list of all distinct source DataTypes for a given connection
   * 
   */
  public static final String GET_ALL_DATATYPES = "SELECT DISTINCT(COLUMN_TYPE) FROM MD_COLUMNS WHERE TABLE_ID_FK IN (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = ?)";
  /**
   * This query returns the ID for the user by name and schema.
   */
  public static final String GET_USERID_BY_NAME =    "SELECT ID FROM MD_USERS WHERE SCHEMA_ID_FK=? AND UPPER(USERNAME)=UPPER(?)";

  /**
   * This query returns a host name for given connection id
   */
  public static final String GET_HOST_FOR_CONNECTION =  "SELECT HOST FROM MD_CONNECTIONS WHERE Id=?";

  //
  /** This query removes all existing entries from the MIGR_DATATYPE_TRANSFORM_MAP table for the given project id*/
  public static final String REMOVE_EXISTING_MAP = "DELETE FROM MIGR_DATATYPE_TRANSFORM_MAP WHERE PROJECT_ID_FK = ?";
  /**
   * This query returns a trigger_id associated with given trigger name and schema_id
   */
  public static final String GET_TRIGGERID_BY_NAME = " SELECT TRIGGER_ID FROM MGV_ALL_VIEW_TRIGGERS  WHERE UPPER(TRIGGER_NAME)=UPPER(?) AND SCHEMA_ID =?  UNION  SELECT TRIGGER_ID FROM MGV_ALL_TABLE_TRIGGERS   WHERE UPPER(TRIGGER_NAME)=UPPER(?) AND SCHEMA_ID =? ";
  
  /**
   * Gets list of weak deps emulation fncs in a schema.
   */
  public static final String GET_EMULATIONFNCS_IN_SCHEMA = " SELECT DISTINCT(child_name)  FROM md_migr_weakdep WHERE schema_id_fk =?";
   
  /**
   * Gets list of weak deps emulation fncs in a connection.
   */
  public static final String GET_EMULATIONFNCS_IN_CONNECTION = " SELECT DISTINCT(child_name) FROM md_migr_weakdep WHERE connection_id_fk =?";
  
  /**
   * This query gets a list of oracle blobs per schema from MD_TABLES and MD_COLUMNS.
   */
  public static final String GET_BLOBS_PER_SCHEMA =  " SELECT A.TABLE_NAME, B.COLUMN_NAME FROM MD_TABLES A,  " +
                                                             "MD_COLUMNS B WHERE A.SCHEMA_ID_FK = ? AND A.ID = B.TABLE_ID_FK " +
                                                             "AND UPPER(B.COLUMN_TYPE) = 'BLOB' ";
  
}
