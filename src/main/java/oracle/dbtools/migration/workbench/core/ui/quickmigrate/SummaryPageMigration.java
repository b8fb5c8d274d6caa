/*
 * Wizard summary page that, on every entry, rebuilds a tree of SummaryCategory and SummaryItem
 * nodes from the SummaryProvider registered for each wizard page. The tree is shown in a
 * two-column tree table of names and values. The tree table is created once with an empty model,
 * and onEntry swaps in a fresh model under a hidden root that holds the project, repository and
 * actions categories. Because the nodes are new objects each time, expanded rows are remembered as
 * path strings in expTp and reopened after the swap. Leaving the page stores nothing in the
 * context.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.HashSet;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import oracle.ide.controls.AbstractTreeTableModel;
import oracle.ide.controls.JFastTreeTable;
import oracle.ide.controls.TreeTableModel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * The summary page.
 */
public class SummaryPageMigration extends DefaultTraversablePanel  {
   
    private SummaryCategory     _root;
    /**
     * Created once in initGUI, which must run before onEntry uses it.
     */
    private SummaryTreeTable    tt;

    SummaryPageMigration() {
      initGUI();
    }

  @Override
  public void onEntry(TraversableContext context) {
      SummaryTreeTableModel t = createModel();
      // A new model drops the previous expansion state, so expansion is reapplied afterwards.
      tt.getTree().setModel(t);

      expandTree(tt.getTree());
      tt.revalidate();
    }

	@Override
	public void onExit(TraversableContext context) throws TraversalException {
	}
    
    /**
     * Walks the rows while getRowCount grows, so the children of a row just expanded are visited
     * in the same pass and nested saved paths reopen. Paths of fewer than three nodes, the top
     * categories such as [root, Actions], are always expanded; deeper paths such as [root,
     * Actions, X] reopen only if their string was saved. Each expandRow also fires treeExpanded,
     * which adds that path to expTp.
     */
    private void expandTree(JTree tree) {
      TreePath rt = null;
      for (int i = 0; i < tree.getRowCount(); i++) {
				TreePath tp = tree.getPathForRow(i);
        if (tp.getPathCount() < 3 || expTp.contains(tp.toString())) {
          tree.expandRow(i);
        }
			}
    }
    
    private void initGUI() {
        this.setLayout(new BorderLayout());
        
      // An empty root lets the table be built before any wizard context exists.
      SummaryTreeTableModel t = createBaseModel();
        tt = new SummaryTreeTable( t);
      // Remember which paths the user expanded so they are restored on re-entry.
      tt.getTree().addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {
              // Path strings come from each node's toString, which is its name, so paths with the
              // same names still match across rebuilt models.
              expTp.add(event.getPath().toString());
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
              expTp.remove(event.getPath().toString());
            }

      });
      JScrollPane sp = new JScrollPane( tt);
        // Matching the viewport background to the table keeps the empty space below the rows the
        // same colour.
        sp.getViewport().setBackground( tt.getBackground());

        // Add tree-table to frame.
        add( sp);        
    }
    
  private SummaryTreeTableModel createBaseModel() {
    // Create basic tree table model.
    _root = new SummaryCategory("root", null);
    return new SummaryTreeTableModel( _root);
  }
    
  /**
   * The order of the addChild calls fixes the top-level order; a null category from a provider is
   * skipped by addChild.
   */
  private SummaryTreeTableModel createModel() {
    _root = new SummaryCategory("root", null);

    _root.addChild(projectCategory());
    _root.addChild(repositoryCategory());
    _root.addChild(actionsCategory());

    return new SummaryTreeTableModel( _root);
  }

	/**
	 * Passes a null parent, so the provider registered for the project page builds its own
	 * category; its result must be a SummaryCategory for the cast to succeed.
	 */
	SummaryCategory projectCategory() {
    SummaryCategory summary = null;

		SummaryProvider provider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.PROJ_PAGE_ID);
		summary = (SummaryCategory)provider.getSummary(summary);

		return summary;
	}

	SummaryCategory repositoryCategory() {
		SummaryCategory summary = null;

		SummaryProvider provider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.REPO_PAGE_ID);
    summary = (SummaryCategory)provider.getSummary(summary);

		return summary;
  }

	/**
	 * Each block runs only when its page is an active commit page. The repository and project
	 * providers receive the Actions category, and their result replaces it, so later blocks add to
	 * whatever they return. Every other step gets a new labelled category, and the provider's
	 * result is added as a child of Actions.
	 */
	SummaryCategory actionsCategory() {
		SummaryProvider provider = null;
		SummaryItem summary = null;
		SummaryItem source = null;
		SummaryItem conversion = null;
		SummaryItem target = null;
		SummaryItem mappings = null;

		SummaryCategory actions = new SummaryCategory(QMWizardArb.getString("Actions"), null);

		if (QMWizard.ContextHelper.isActiveCommitPage(QMWizard.REPO_PAGE_ID)) {
			provider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.REPO_PAGE_ID);
			summary = provider.getSummary((SummaryCategory)actions);
			actions = (SummaryCategory)summary;
		}
		
		if (QMWizard.ContextHelper.isActiveCommitPage(QMWizard.PROJ_PAGE_ID)) {
			provider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.PROJ_PAGE_ID);
			summary = provider.getSummary(actions);
			actions = (SummaryCategory)summary;
		}
		
		if (QMWizard.ContextHelper.isActiveCommitPage(QMWizard.CAPT_PAGE_ID)) {
			source = new SummaryCategory(QMWizardArb.getString("STEP4"), null);
			
			// The source-database and capture providers feed one category: the capture provider
			// receives what the source provider returned.
			provider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.SRCDB_PAGE_ID);
			summary = provider.getSummary((SummaryCategory)source);
			
			provider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.CAPT_PAGE_ID);
			summary = provider.getSummary((SummaryCategory)summary);
			
			actions.addChild((SummaryCategory)summary);
		}

		if (QMWizard.ContextHelper.isActiveCommitPage(QMWizard.CONV_PAGE_ID)) {
			conversion = new SummaryCategory(QMWizardArb.getString("STEP5"), null);
			
			provider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.CONV_PAGE_ID);
			summary = provider.getSummary((SummaryCategory)conversion);
			
			actions.addChild((SummaryCategory)summary);
		}

		if (QMWizard.ContextHelper.isActiveCommitPage(QMWizard.TGTDB_PAGE_ID)) {
			target = new SummaryCategory(QMWizardArb.getString("STEP6"), null);
			
			provider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.TGTDB_PAGE_ID);
			summary = provider.getSummary((SummaryCategory)target);
			
			actions.addChild((SummaryCategory)summary);
		}

		if (QMWizard.ContextHelper.isActiveCommitPage(QMWizard.MVDAT_PAGE_ID)) {
			mappings = new SummaryCategory(QMWizardArb.getString("STEP8"), null);
			
			provider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.MVDAT_PAGE_ID);
			summary = provider.getSummary((SummaryCategory)mappings);
			
			actions.addChild((SummaryCategory)summary);
		}

		return actions;
    }

    /**
     * Tree table showing the summary.
     */
    class SummaryTreeTable extends JFastTreeTable
    {
      /**
       * A hidden root with root handles shows each top category as an expandable first-level row.
       */
      SummaryTreeTable( SummaryTreeTableModel model)
        {
            super( model);
            
            // Show tree structure in tree table.
            tree.setRootVisible( false);
            tree.setShowsRootHandles( true);
            
            setAutoResizeMode( JTable.AUTO_RESIZE_NEXT_COLUMN);
            
            setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
            
            // Hide table header.
            setTableHeader(null);
            
            // Hide grid lines.
            setShowGrid(false);
            setShowHorizontalLines(false);
            setShowVerticalLines(false);
    
            // Show categories in boldface, without icons.
            tree.setCellRenderer(new DefaultTreeCellRenderer() {

                @Override
                public Icon getIcon() {
                    return null;
                }

                public Component getTreeCellRendererComponent(
                          JTree tree,
                          Object value,
                          boolean selected,
                          boolean expanded,
                          boolean leaf,
                          int row,
                          boolean hasFocus) {

                    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);                    
                    // The renderer is reused for every row, so leaves reset the font to null,
                    // which falls back to the tree font instead of keeping the bold font from an
                    // earlier category row.
                    if (value instanceof SummaryCategory) {
						setFont(getFont().deriveFont(Font.BOLD));
					} else {
						setFont(null);
					}
                    return this;
                }
            });

        }
    }

    /**
     * Tree table model.
     */
    class SummaryTreeTableModel extends AbstractTreeTableModel {

        /**
         * Construct basic model.
         */
        public SummaryTreeTableModel(SummaryCategory root)
        {
            super( root);
        }

        /**
         * Column 0 is the tree column holding names and column 1 holds the values; both column
         * names are blank.
         */
        public int getColumnCount() {
            return 2;
        }
        
		public String getColumnName( int column) {
            return "";
        }

        /**
         * Objects that are not SummaryItems give null in both columns.
         */
        public Object getValueAt(Object obj, int column)
        {
			String value = null;

			if (obj instanceof SummaryItem) {
				SummaryItem item = (SummaryItem) obj;

				if (column == 0) {
					value = item.getName();
				} else {
					value = item.getValue();
				}
			}

            return value;
        }
        
		public Class< ? > getColumnClass( int column) {
            switch( column)
            {
                case 0:
                    // Reporting TreeTableModel.class marks column 0 as the one that draws the
                    // tree.
                    return TreeTableModel.class;

                default:
                    return String.class;
            }
        }
        
        @Override
		public Object getChild( Object parent, int index) {
            if (parent instanceof SummaryCategory) {
                return ((SummaryCategory)parent).getChildAt( index);
            } else {
                return null;
			}
        }

        @Override
		public int getChildCount( Object parent) {
            if (parent instanceof SummaryCategory) {
                return ((SummaryCategory)parent).getChildCount( );
            } else {
                return 0;
            }
        }
    }

    /**
     * Paths currently expanded, kept as strings because the node objects are rebuilt on every
     * entry; the set outlives each model swap.
     */
    private HashSet<String> expTp = new HashSet<String>();
}
