package oracle.dbtools.migration.workbench.core.ui;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import oracle.dbtools.migration.workbench.core.MigrationModel;
import oracle.javatools.db.DBObject;

/**
 * A migration model as a tree: the model, its object types, and the objects of each type.
 */
public class MigrationModelView {

    private final DefaultMutableTreeNode m_root;

    public MigrationModelView(MigrationModel model) {
        m_root = new DefaultMutableTreeNode(model.getName());
        for (String type : model.getObjectTypes()) {
            DefaultMutableTreeNode typeNode = new DefaultMutableTreeNode(type);
            for (DBObject object : model.getDBObjectsForType(type)) {
                typeNode.add(new DefaultMutableTreeNode(object));
            }
            m_root.add(typeNode);
        }
    }

    public TreeNode getTreeNode() {
        return m_root;
    }
}
