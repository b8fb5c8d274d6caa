package oracle.dbtools.migration.workbench.core.ui.treeTable;

/**
 * FilteredMigrationLogModel compares getFilterObject() by reference, so pass must reflect the
 * object last given to setFiltered.
 */
public interface TreeTableFilter {

    /**
     * Test each element returned by a tree model to determine if it will be passed to the table component.
     * @param element the element test.
     * @return true if the element will be shown by the table component otherwise false.
     */
    boolean pass(MigrationTreeNode element);

    /**
     * Set up the filter.
     * @param filter the object to filter by.
     */
    void setFiltered(Object filter);

    /**
     * @return the object which bases the filter.
     */
    Object getFilterObject();

}
