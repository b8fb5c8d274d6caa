package oracle.dbtools.migration.workbench.core;

import java.util.Hashtable;

public class MigrationObjectFilterList
  {
    /**
     * At most one filter per object type, keyed by getObjectType(); Hashtable rejects a null type.
     */
    private Hashtable<String, MigrationObjectFilter> m_filters = new Hashtable<String, MigrationObjectFilter>();

    /**
     * This method will add a filter to the list only if there
     * is NO other filter of the same type.
     * @param filter the filter to add
     */
    public void addFilter(MigrationObjectFilter filter)
      {
        // The first filter for a type wins; later ones for the same type are ignored without
        // notice.
        if (!m_filters.containsKey(filter.getObjectType()))
          m_filters.put(filter.getObjectType(), filter);
      }
    
    /**
     * This method will add a given filter to the list, replacing
     * an existing filter for the same type (if there is one).
     * @param filter the filter to add or replace
     */
    public void addOrReplaceFilter(MigrationObjectFilter filter)
      {
        // remove existing filter for same type
        if (m_filters.containsKey(filter.getObjectType()))
          m_filters.remove(filter.getObjectType());
        // add the new filter
        addFilter(filter);
      }
    
    public MigrationObjectFilter[] getFilters()
      {
        MigrationObjectFilter[] filters;

        // Hashtable gives no ordering, so the array's order is unspecified.
        filters = (MigrationObjectFilter[]) m_filters.values().toArray(
            new MigrationObjectFilter[m_filters.size()]);

        return filters;
      }

    public MigrationObjectFilter getFilterForType(String objectType)
      {
        // Null when no filter has been added for the type.
        return m_filters.get(objectType);
      }

    public int size()
      {
        return m_filters.size();
      }
  }
