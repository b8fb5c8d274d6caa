/*
 * The navigator window for migration projects, built on the shared navigator window with its own
 * controller. specifyTreeWillExpandListener installs a listener that refuses to collapse the
 * tree's root node. getGUI attaches the _mouseTrap listener to the tree, and the listener is added
 * only once even when getGUI runs again. On an open gesture over the projects folder node,
 * _mouseTrap consumes the click while no migration repository is open.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.NavWindow;
import oracle.dbtools.raptor.navigator.impl.ViewableElement;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.explorer.TNode;
import oracle.ideimpl.explorer.CustomTree;
import oracle.ideimpl.explorer.ExplorerNode;

public class MigrationProjectNavigatorWindow extends NavWindow
  {
  /**
   * @param context the parent context
   */
  public MigrationProjectNavigatorWindow(
    Context context,
    String id,
    String title)
    {
    super(context, id, title);
    }

  protected Controller createController(
    Controller parent)
    {
    // Commands raised in this window are handled by the migration project controller, which is
    // chained to the given parent controller.
    return new MigrationProjectNavigatorController(parent);
    }

  /*
   * @param tree JTree to add the TreeWillExpandListener on, which prevents the root node from being collapsed
   */
  protected void specifyTreeWillExpandListener(final JTree tree)
    {
    /*
     * This method prevents the top-level node from being collapsed
     */
    tree.addTreeWillExpandListener(new TreeWillExpandListener()
      {
      public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
        {
        // do nothing.
        }

      public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
        {
        // The model root is cast to TNode, so this listener expects a tree whose model is built
        // from TNode objects.
        TNode lastNode = (TNode)tree.getModel().getRoot();

        // The check is an identity comparison against the model root, so only the root is vetoed
        // and every other node collapses normally.
        if ( lastNode == event.getPath().getLastPathComponent() )
          {
          throw new ExpandVetoException(event);
          }
        }
      });
    }

  @Override
  public Component getGUI()
    {
    Component guiRet;
    MouseListener[] mouseListeners;
    boolean needsTheMouseListener = true;
    Component tree;

    guiRet = super.getGUI();
    tree = getTree();

    // getGUI can be called more than once on the same window, so the tree's current listeners are
    // scanned first. Adding _mouseTrap a second time would run its handler twice for every click.
    mouseListeners = tree.getMouseListeners();

    for (MouseListener mouseListener : mouseListeners)
      {
      if (mouseListener == _mouseTrap)
        {
        needsTheMouseListener = false;
        break;
        }
      }

    if (needsTheMouseListener)
      {
      tree.addMouseListener(this._mouseTrap);
      }

    return guiRet;
    }

  /**
   * Returns the user object of the last selected tree node when it is a ViewableElement, and null
   * when nothing is selected or the object is of another type. It reads the selection, not the
   * point that was clicked.
   */
  private ViewableElement getLastObject(CustomTree tree)
    {
    ViewableElement retVal;
    ExplorerNode selectedNode;
    Object userObject;

    retVal = null;

    if (tree.getSelectionCount() > 0)
      {
      selectedNode = (ExplorerNode)tree.getLastSelectedPathComponent();
      userObject = selectedNode.getUserObject();

      if ((userObject instanceof ViewableElement))
        {
        retVal = (ViewableElement)userObject;
        }
      }
    return retVal;
    }

  private MouseAdapter _mouseTrap = new MouseAdapter()
    {

    @Override
    public void mouseClicked(final MouseEvent event)
      {
      final Object eventSource;

      final boolean openWithSingleClick;

      // With OPEN_ON_SINGLE_CLICK set, any click counts as an open gesture; otherwise only a
      // double click does.
      openWithSingleClick = DBConfig.getInstance().getBoolean("OPEN_ON_SINGLE_CLICK");

      //if the event source is the tree and if the user has double clicked on a non white space in the tree
      if (openWithSingleClick || (event.getClickCount() == 2))
        {
        eventSource = event.getSource();

        ViewableElement selectedObject2 = null;

        if ((eventSource instanceof CustomTree))
          {
          CustomTree navTree = (CustomTree)eventSource;
          TreePath path = navTree.getPathForLocation(event.getX(), event.getY());

          // The path is null when the click lands on empty space, so selectedObject2 stays null
          // and the folder check below does not match.
          if (path != null)
            {
            selectedObject2 = getLastObject(navTree);
            }
          if (MigrationProjectsFolderNode.getInstance().equals(selectedObject2))
            {
            if (!MigrationAddin.isRepositoryOpen())
              {
              // Consuming the event flags the click as handled, so later listeners that check
              // isConsumed can skip opening the folder.
              event.consume();
              }
            }
          }
        }
      }
    };
  }
