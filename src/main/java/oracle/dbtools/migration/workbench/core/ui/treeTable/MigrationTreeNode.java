/*
 * A log tree node that holds one LogRecord, the string it displays, and an ordered, changeable
 * list of child nodes that the tree models walk through.
 */
package oracle.dbtools.migration.workbench.core.ui.treeTable;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;

public class MigrationTreeNode {


    public MigrationTreeNode( LogRecord rec ) {
        // The record must not be null, since its message becomes the display string.
        this( rec.getMessage(), rec);
    }

    public MigrationTreeNode(String displayString, LogRecord userObject) {
		super();
        m_userObject = userObject;
        m_displayString = displayString;
        // Every node starts with no children, so getChildCount is 0 until a child is added.
        m_children = new ArrayList<MigrationTreeNode>();
	}

    public String toString() {
        return m_displayString;
    }

    public LogRecord getUserObject() {
        return (LogRecord)m_userObject;
    }

    public List<MigrationTreeNode> getChildren() {
        // This returns the live list itself, so any change made through it changes the tree
        // directly.
        return m_children;
    }

    /**
     * Add a child to this element.  The new node is appended as a direct
     * child of this node and returned.
     */
    public MigrationTreeNode addChild(String childMessage, LogRecord cleanObj ) {
        MigrationTreeNode child = new MigrationTreeNode( childMessage, cleanObj);
        m_children.add( child );
        return child;
    }


    public MigrationTreeNode getChildAt(int nChild) {
        return m_children.get( nChild );
    }

    public int getChildCount() {
        return m_children.size();
    }

    public MigrationTreeNode insertChildAt(int i, String childMessage, LogRecord cleanObj) {
        MigrationTreeNode child = new MigrationTreeNode( childMessage, cleanObj);
        // i may run from 0 to getChildCount(); at the end it appends, and otherwise it shifts
        // later children up by one.
        m_children.add(i, child );
        return child;
    }

    public void removeChildAt(int i) {
        m_children.remove( i );
    }

    public void removeAllChildren() {
        m_children.clear();
    }

    private LogRecord m_userObject;
    private List<MigrationTreeNode> m_children;
    private String m_displayString;
}
