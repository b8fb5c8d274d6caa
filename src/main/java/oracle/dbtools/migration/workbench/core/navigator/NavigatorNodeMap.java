/*
 * Maps navigator node type names, in singular and plural forms, to repository table names, and
 * lets callers add mappings without changing the preset ones.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.util.Properties;

public class NavigatorNodeMap
{
  private Properties map = new Properties();
  public NavigatorNodeMap()
  {
    // navigator node types mapped to repository table names
    map.setProperty("CATALOGS","MD_CATALOGS");
    map.setProperty("TABLE","MD_TABLES");
    map.setProperty("MD_TABLE","MD_TABLES");
    map.setProperty("COLUMN","MD_COLUMNS");
    map.setProperty("MD_COLUMN","MD_COLUMNS");
    map.setProperty("VIEW","MD_VIEWS");
    map.setProperty("MD_VIEW","MD_VIEWS");
    map.setProperty("PROCEDURE","MD_STORED_PROGRAMS");
    map.setProperty("PROCEDURES","MD_STORED_PROGRAMS");
    map.setProperty("FUNCTIONS","MD_STORED_PROGRAMS");
    map.setProperty("FUNCTION","MD_STORED_PROGRAMS");
    map.setProperty("INDEX","MD_INDEXES");
    map.setProperty("SYNONYM","MD_SYNONYMS");
    map.setProperty("SEQUENCE","MD_SEQUENCES");
    map.setProperty("USER","MD_USERS");
    map.setProperty("SCHEMAS","MD_SCHEMAS");

  }
  public void register(String key,String value)
  {
    // The first mapping for a key wins; register("TABLE", "X") leaves MD_TABLES in place.
    if (map.get(key)!=null)
    {
      return;
    }
    else
      map.setProperty(key,value);
  }
  public Properties getMap()
  {
    // Returns the live map, so a caller's changes alter later lookups and registrations.
    return map;
  }
}
