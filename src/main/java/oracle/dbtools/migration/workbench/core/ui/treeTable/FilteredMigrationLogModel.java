package oracle.dbtools.migration.workbench.core.ui.treeTable;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import oracle.ide.controls.AbstractTreeTableModel;

/**
 * Tree-table view over a MigrationLogModel that hides any child the filter rejects. Columns, cell
 * values and leaf tests pass straight through to the delegate.
 */
public class FilteredMigrationLogModel extends AbstractTreeTableModel implements TreeModelListener {

    public FilteredMigrationLogModel( MigrationLogModel model, TreeTableFilter rowFilter ) {
        super( model.getRoot() );
        m_delegateModel = model;
        m_treeFilter = rowFilter;
        // Delegate events are re-fired with this model as their source. This listener is never
        // removed.
        model.addTreeModelListener( this );
    }

    public MigrationLogModel getDelegateModel() {
        return m_delegateModel;
    }

    public MigrationTreeNode getRoot() {
        return (MigrationTreeNode)super.getRoot();
    }

    public Class getColumnClass(int i) {
        return m_delegateModel.getColumnClass( i );
    }

    public int getColumnCount() {
        return m_delegateModel.getColumnCount();
    }

    public String getColumnName(int i) {
        return m_delegateModel.getColumnName( i );
    }

    public Object getValueAt(Object object, int i) {
        return m_delegateModel.getValueAt( object, i );
    }

    /**
     * Returns the n-th child that passes the filter, counting from 0. For example, with children
     * A(pass), B(fail) and C(pass), n=1 returns C. Returns null when fewer than n+1 children pass.
     */
    public Object getChild(Object object, int n) {
        int nMark = -1;
        for( int i = 0; i < m_delegateModel.getChildCount( object ); i++ ) {
            Object o = m_delegateModel.getChild( object, i );
            if( m_treeFilter.pass( (MigrationTreeNode)o ) ) {
                nMark++;
            }
            if (nMark == n) {
                return o;
            }
        }
        // Shouldn't get here, but if we do, silently return a null.
        return null;
    }

    /**
     * Must count exactly the children that getChild can return, so the two indexings agree. Each
     * call runs the filter once per delegate child.
     */
    public int getChildCount(Object object) {
        int nCount = m_delegateModel.getChildCount( object );
        int nFilteredCount = 0;
        for( int i = 0; i < nCount; i++ ) {
            Object o = m_delegateModel.getChild( object, i );
            if( m_treeFilter.pass( (MigrationTreeNode)o) ) {
                nFilteredCount++;
            }            
        }
        return nFilteredCount;
    }

    /**
     * Not filtered, so a node whose children all fail the filter still reports as a non-leaf.
     */
    public boolean isLeaf( Object node ) {
        return m_delegateModel.isLeaf( node );
    }

    /**
     * Any level of the tree may change, so the whole structure is reported as changed from the
     * root.
     */
    public void setFiltered( Object object ) {
        // Compares by reference, so an equal but distinct filter object still triggers a refresh.
        if( m_treeFilter.getFilterObject() == object ) {
            return; // Already filtered this way.
        }
        m_treeFilter.setFiltered( object );
        MigrationTreeNode node = (MigrationTreeNode)root;
        int [] childIndices = new int[node.getChildCount()];
        Object[] children = new Object[node.getChildCount()];
        for( int i = 0; i < node.getChildCount(); i++ ) {
          childIndices[i] = i;
          children[i] = node.getChildAt( i );
        }
        // TODO: This isn't the best way to do this.  I just "go for the nuke", but this should only be done if absolutely neccessary.
        // Possible implementations should involve checking what is actually different between the new "filtered" model and the old model
        // and fire off the appropriate events.
        fireTreeStructureChanged(this, new Object[]{root}, null, null);
    }

    /**
     * Whichever node changed, the event is re-fired against the root with no child indices.
     */
    public void treeNodesChanged(TreeModelEvent treeModelEvent) {
        //TODO: we should really get this to refresh only the node.
        fireTreeNodesChanged( this, new Object[]{root}, null, null);
    }

    public void treeNodesInserted(TreeModelEvent treeModelEvent) {
        //TODO: we should really get this to refresh only the node.
        fireTreeNodesInserted( this, new Object[]{root}, null, null );
    }

    public void treeNodesRemoved(TreeModelEvent treeModelEvent) {
        //TODO: we should really get this to refresh only the node.
        fireTreeNodesRemoved( this, new Object[]{root}, null, null );        
    }

    public void treeStructureChanged(TreeModelEvent treeModelEvent) {
        fireTreeStructureChanged( this, new Object[]{root}, null, null );
    }

    private MigrationLogModel m_delegateModel;
    private TreeTableFilter m_treeFilter;


}
