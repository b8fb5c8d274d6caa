// Stand-in for SQL Developer's object action (oracle.dbtools.raptor.controls.sqldialog): a navigator menu entry and how the navigator reloads after it.
package oracle.dbtools.raptor.controls.sqldialog;

import javax.swing.JMenuItem;
import oracle.ide.controller.IdeAction;

public class ObjectAction {
    private final IdeAction m_action;
    private final JMenuItem m_menuItem;
    private boolean m_reload = true;
    private boolean m_reloadParent;
    private boolean m_removeFromParent;

    public ObjectAction(IdeAction action, JMenuItem menuItem) {
        m_action = action;
        m_menuItem = menuItem;
    }

    public IdeAction getAction() {
        return m_action;
    }

    public JMenuItem getMenuItem() {
        return m_menuItem;
    }

    public boolean isReload() {
        return m_reload;
    }

    public void setReload(boolean reload) {
        m_reload = reload;
    }

    public boolean isReloadParent() {
        return m_reloadParent;
    }

    public void setReloadParent(boolean reloadParent) {
        m_reloadParent = reloadParent;
    }

    public boolean isRemoveFromParent() {
        return m_removeFromParent;
    }

    public void setRemoveFromParent(boolean removeFromParent) {
        m_removeFromParent = removeFromParent;
    }
}
