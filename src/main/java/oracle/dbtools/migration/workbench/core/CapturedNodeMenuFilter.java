/*
 * Listens on one context menu and, each time the menu is about to show, hides every item whose
 * action is an IdeAction bound to the run or debug command id. This listener never makes an item
 * visible again, and its other two callbacks do nothing.
 */
package oracle.dbtools.migration.workbench.core;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;

/**
 * Hides the run and debug items of a menu shown on captured (third-party, read-only) code:
 * captured objects cannot be run in the repository.
 */
public class CapturedNodeMenuFilter implements PopupMenuListener {

    /**
     * Looked up once when the class loads, then compared by int id with each item's command.
     */
    private static final int RUN_ID = Ide.findOrCreateCmdID("RunSelectionCommand");
    private static final int DEBUG_ID = Ide.findOrCreateCmdID("DebugSelectionCommand");
    private final ContextMenu m_menu;

    public CapturedNodeMenuFilter(ContextMenu menu) {
        m_menu = menu;
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        for (Component c : m_menu.getComponents()) {
            // Separators, other non-JMenuItem components and items whose action is not an
            // IdeAction are left as they are.
            if (c instanceof JMenuItem && ((JMenuItem) c).getAction() instanceof IdeAction) {
                int id = ((IdeAction) ((JMenuItem) c).getAction()).getCommandId();
                if (id == RUN_ID || id == DEBUG_ID) {
                    c.setVisible(false);
                }
            }
        }
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }
}
