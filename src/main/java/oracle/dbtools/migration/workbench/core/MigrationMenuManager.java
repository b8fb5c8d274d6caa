package oracle.dbtools.migration.workbench.core;

import java.util.HashSet;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 *
 * This class is used to manage the list of menu-items that are only enabled if
 * there is an open connection to the repository. It is notified through its
 * repositoryOpened() and repositoryClosed() methods.
 *
 */
public class MigrationMenuManager implements MigrationRepositoryStateListener
  {
    /**
     * Items whose enabled state follows m_connected; being a set, registering the same item twice
     * keeps one entry.
     */
    private HashSet<JMenuItem> m_itemsRequiringRepo = new HashSet<JMenuItem>();
    private boolean m_connected = false;
    private JMenu m_actualMenu;
    
    public MigrationMenuManager(JMenu actualMenu)
      {
        m_actualMenu = actualMenu;
      }
    
    /**
     * A position of -1 appends and any other value is passed to JMenu.insert. The caller gets back
     * what the menu returned, but the item tracked for enabling is the one passed in.
     */
    public JMenuItem addMenuItem(JMenuItem menuItem, boolean needsRepo, int position)
      {
        JMenuItem thing;
        // add menu item in requested location (pos == -1 means at end)
        if (position == -1)
          thing = m_actualMenu.add(menuItem);
        else
          thing = m_actualMenu.insert(menuItem, position);
        // if this menu item requires repo, add it to the list of items to
        // be managed.
        if (needsRepo)
          {
            m_itemsRequiringRepo.add(menuItem);
            // set enabled state based on current status
            menuItem.setEnabled(m_connected);
          }
        return thing;
      }
    /**
     * this method updates the enablement of each of the items in the managed list
     * of menu-items.
     */
    private void refresh()
      {
        for (JMenuItem menuItem : m_itemsRequiringRepo)
          {
            menuItem.setEnabled(m_connected);
          }
      }
    /**
     * repository has been closed
     */
    @Override
    public void repositoryClosed() 
      { 
        // The flag must change before refresh(), which reads it for every tracked item.
        m_connected = false;
        refresh();
      }
    /**
     * repository has been opened
     */
    @Override
    public void repositoryOpened(String repositoryConnectionName) 
      { 
        m_connected = true;
        refresh();
      }
    /**
     * This method flags a given sub-menu-item as needing a connected repo
     * @param subItem the sub-menu-item
     * @param needsRepo whether the sub-menu-item needs a connected repo
     */
    public void flagSubMenuItem(JMenuItem subItem, boolean needsRepo)
      {
        // Only adds; calling with needsRepo false does not stop tracking an item flagged earlier.
        if (needsRepo && !m_itemsRequiringRepo.contains(subItem))
          {
            m_itemsRequiringRepo.add(subItem);
            // set enabled state based on current status
            subItem.setEnabled(m_connected);
          }
      }
  }
