/*
 * Navigator window used by the migration navigators. It installs MigrationNavigatorController as
 * its controller and keeps the tree root from collapsing: the listener vetoes any collapse whose
 * target path ends at the model's root node, so "collapse all" still shows the top level.
 * Expansion is never vetoed.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;

import oracle.dbtools.raptor.navigator.NavWindow;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.explorer.TNode;

public class MigrationNavWindow  extends NavWindow{
	/**
	 * The constructor is package-private; in this package ConvertedRepositoryDatabaseManager
	 * creates the window.
	 */
	MigrationNavWindow(final Context ctxt,final String viewID,final String  defaultName)
	{
	    super(ctxt,viewID,defaultName);
	  }

	  protected Controller createController(final Controller c)
	  {
	    // The controller passed in is handed to the MigrationNavigatorController constructor.
	    return new MigrationNavigatorController(c);
	  }
	
	protected void specifyTreeWillExpandListener( final JTree tree )
	{
      /* Adds specialized expansion listener that prevents the root from
       * collapsing when 'collapse all is invoked.
       */
      tree.addTreeWillExpandListener( 
        new TreeWillExpandListener()
        {
          public void treeWillExpand( TreeExpansionEvent event )
            throws ExpandVetoException
          {
            // nothing to do
          }

          public void treeWillCollapse( TreeExpansionEvent event )
            throws ExpandVetoException
          {
            // if event is firing at the root, veto it. (otherwise, pass)
            TreeModel tm = tree.getModel();
            // The root is read from the model on each event, so a model replaced after setup is
            // still honoured.
            TNode root = (TNode)tm.getRoot();
            Object destination = event.getPath().getLastPathComponent();
            // This is an identity comparison, so only a collapse aimed at the root node object
            // itself is vetoed.
            if ( root == destination )
              throw new ExpandVetoException( event );
          }
        } );
    }
}
