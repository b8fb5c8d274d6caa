/*
 * Panel that shows one JTree built from a fixed sample migration model: one schema holding two
 * tables and a view, turned into tree nodes by MigrationModelView. With the default GridLayout,
 * the single tree fills the panel.
 */
package oracle.dbtools.migration.workbench.core;

import java.awt.GridLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JTree;

import oracle.dbtools.migration.workbench.core.ui.MigrationModelView;
import oracle.javatools.db.Schema;
import oracle.javatools.db.Table;
import oracle.javatools.db.View;

public class MigrationTreePanel extends JPanel
{
  static final long   serialVersionUID = -6750450433598315059L;
  private JTree       _schemaTree;
  private GridLayout  _layout          = new GridLayout();

  public MigrationTreePanel()
  {
    try
    {
      // A failure while building the tree is only logged, which leaves the panel without its tree.
      jbInit();
    }
    catch (Exception e)
    {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
  }

  private void jbInit()
  {
    setLayout(_layout);
    // The tree must be created before it is added. Its model is fixed and does not come from any
    // repository.
    _schemaTree = createSchemaTree();
    this.add(_schemaTree);
  }

  // Builds a tree from a fixed sample model.
  private JTree createSchemaTree()
  {
    MigrationModel model = new MigrationModel("\\\\NTSRV\\\\LIBRARYDB");
    Schema s1 = new Schema("Pubs");
    model.addDBObject(new Table("BOOKS", s1));
    model.addDBObject(new Table("ARTICLES", s1));
    model.addDBObject(new View("CheapBooks", s1));
    MigrationModelView mmv = new MigrationModelView(model);
    JTree tree = new JTree(mmv.getTreeNode());
    return tree;
  }
}
