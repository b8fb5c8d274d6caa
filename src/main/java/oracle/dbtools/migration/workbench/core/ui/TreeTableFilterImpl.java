package oracle.dbtools.migration.workbench.core.ui;

import java.util.List;

import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.ui.treeTable.MigrationTreeNode;
import oracle.dbtools.migration.workbench.core.ui.treeTable.TreeTableFilter;

/**
 * The implementation of a filter for the migration log tree, filtering on the
 * migration connection id.
 *
 */

public final class TreeTableFilterImpl implements TreeTableFilter {

    /** Current object to filter on. */
    private Object _filterObject = null;

    /**
     * Recursive operation to check for the target connection id
     * 
     * @param node A tree node (possibly containing children) from the log
     * @return True if the node or one of its children matches the filter and
     *         should therefore be returned by the tree table.
     */
    private boolean searchNode(MigrationTreeNode node) {

        // A node with a user object is treated as a log entry, and its children are not searched.
        // A node without one matches if any descendant matches. The search is depth-first and
        // stops at the first match.
        if(node.getUserObject() != null)
        {
            //Leaf nodes representing log entries. We want to return the node if it has
            //a connection id that matches the search parameter.
            List params = MigrationLogUtil.searchParameterByType(node.getUserObject().getParameters(), LogInfo.class);
            // Only the first LogInfo parameter is examined.
            if (params.size() > 0) {
                LogInfo info = (LogInfo)params.get(0);
                            
                for (Object entry : info.getSupplementaryInfo()) {
                    // Supplementary entries that are Object arrays are read as key/value pairs.
                    // Index 0 must be "MigrationConnectionId" and index 1 must equal the filter
                    // object. Entries of any other type are skipped.
                    if (entry instanceof Object[]) {
                        Object entryArray[] = (Object[])entry;
                        if ( (entryArray[0].equals("MigrationConnectionId")) && entryArray[1].equals(_filterObject))
                            return true;
                    }
                }    
                
            }
        }
        else if (node.getChildCount() > 0)
        {
            for(int i = 0; i < node.getChildCount(); i++)
                if (searchNode(node.getChildAt(i)))
                    return true;
        }
        
        // A node with no user object and no children never matches.
        return false;
    }

    /**
     * Return true if the node passes the filter, false otherwise.
     * 
     * @param aNode The node to check against the filter
     */
    @Override
    public boolean pass(MigrationTreeNode aNode) {

        // With no filter set, every node passes.
        if(_filterObject == null)
            return true;
        else
            return searchNode(aNode);
    }

    /** 
     * Define a filter based on a particular migration connection id.
     * 
     * @param filterObj The connection id to filter on.
     */
    @Override
    public void setFiltered(Object filterObj) {
        // Passing null clears the filter.
        _filterObject = filterObj;
    }

    /** 
     * Return the current filter object.
     */
    @Override
    public Object getFilterObject(){
        return _filterObject;
    }
}
