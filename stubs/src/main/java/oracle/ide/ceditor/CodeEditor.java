// Stand-in for the IDE host API (oracle.ide.ceditor): a read-only text editor of a text node, with a tool bar; the layout and settings hooks do nothing.
package oracle.ide.ceditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.Controller;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.help.HelpInfo;
import oracle.ide.layout.Layout;
import oracle.ide.layout.PreferredLayoutListener;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;
import oracle.ide.model.UpdateMessage;
import oracle.ide.util.PropertyAccess;
import oracle.ide.util.StructuredPropertyAccess;
import oracle.ide.view.View;
import oracle.ide.view.ViewSelectionListener;

public class CodeEditor extends Editor {
    private final JPanel m_panel = new JPanel(new BorderLayout());
    private final JTextArea m_text = new JTextArea();
    private final Toolbar m_toolbar = new Toolbar();
    private final Map<String, Object> m_attributes = new HashMap<>();
    private EditorAddin m_addin;
    private String m_type;
    private String m_layoutBaseName;
    private URL m_layoutURL;

    public CodeEditor() {
        m_text.setEditable(false);
        m_text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        m_panel.add(m_toolbar, BorderLayout.NORTH);
        m_panel.add(new JScrollPane(m_text), BorderLayout.CENTER);
    }

    public void setContext(Context context) {
        super.setContext(context);
        open();
    }

    // (re)reads the node's text
    public void open() {
        try {
            if (getContext().getNode() instanceof TextNode)
                m_text.setText(((TextNode) getContext().getNode()).getText());
            else if (getContext().getNode() instanceof PlSqlNode)
                m_text.setText(((PlSqlNode) getContext().getNode()).getText());
        } catch (IOException e) {
            m_text.setText(e.toString());
        }
        m_text.setCaretPosition(0);
    }

    public void close() {
        if (Ide.getMainWindow() != null)
            Ide.getMainWindow().closeView(this);
    }

    public void update(Object observed, UpdateMessage message) {
        open();
    }

    public void prepareForSaving(boolean saving) {
    }

    public Component getGUI() {
        return m_panel;
    }

    public Toolbar getToolbar() {
        return m_toolbar;
    }

    public void setToolbarVisible(boolean visible) {
        m_toolbar.setVisible(visible);
    }

    public void show() {
        if (Ide.getMainWindow() != null)
            Ide.getMainWindow().showView(this, IdeMainWindow.EDITOR_AREA, getTabLabel());
    }

    public void activate() {
        show();
    }

    public void deactivate() {
    }

    public void editorShown() {
    }

    public void editorHidden() {
    }

    public boolean isReady() {
        return true;
    }

    public boolean isVisible() {
        return m_panel.isShowing();
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        m_panel.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        m_panel.removePropertyChangeListener(l);
    }

    public void addViewSelectionListener(ViewSelectionListener l) {
    }

    public void removeViewSelectionListener(ViewSelectionListener l) {
    }

    public void addPreferredLayoutListener(PreferredLayoutListener l) {
    }

    public void removePreferredLayoutListener(PreferredLayoutListener l) {
    }

    public Controller getController() {
        return null;
    }

    public Component getDefaultFocusComponent() {
        return m_text;
    }

    public Node[] getDependentNodes() {
        return new Node[] {getContext().getNode()};
    }

    public String getDisplayName() {
        return getContext().getNode().getShortLabel();
    }

    public String getTabName() {
        return getDisplayName();
    }

    public String getTabLabel() {
        return getDisplayName();
    }

    public String getTitleLabel() {
        return getContext().getNode().getLongLabel();
    }

    public String getTabDescription() {
        return getTitleLabel();
    }

    public Icon getTabIcon() {
        return getContext().getNode().getIcon();
    }

    public void updateTitle(Object source) {
    }

    public void updateVisibleActions(UpdateMessage message) {
    }

    public HelpInfo getHelpInfo() {
        return null;
    }

    public EditorAddin getEditorAddin() {
        return m_addin;
    }

    public void setEditorAddin(EditorAddin addin) {
        m_addin = addin;
    }

    public Object getEditorAttribute(String name) {
        return m_attributes.get(name);
    }

    public void setEditorAttribute(String name, Object value) {
        m_attributes.put(name, value);
    }

    public String getType() {
        return m_type;
    }

    public void setType(String type) {
        m_type = type;
    }

    public View getViewWithoutDecoration() {
        return this;
    }

    // margins and mini tool bar: the stand-in has none
    public Component getBottomComponent() {
        return null;
    }

    public Component getMiniToolbar() {
        return null;
    }

    public Component getFixedTopMargin() {
        return null;
    }

    public Component getFixedBottomMargin() {
        return null;
    }

    public Component getFixedLeftMargin() {
        return null;
    }

    public Component getFixedRightMargin() {
        return null;
    }

    public Component getScrollableTopMargin() {
        return null;
    }

    public Component getScrollableLeftMargin() {
        return null;
    }

    // layouts and settings: the stand-in keeps none
    public String getPreferredLayoutBaseName() {
        return m_layoutBaseName;
    }

    public void setPreferredLayoutBaseName(String name) {
        m_layoutBaseName = name;
    }

    public URL getPreferredLayoutURL() {
        return m_layoutURL;
    }

    public void setPreferredLayoutURL(URL url) {
        m_layoutURL = url;
    }

    public void initializeActiveLayout() {
    }

    public void initializeLayout(Layout layout) {
    }

    public void loadLayout(PropertyAccess access) {
    }

    public void saveLayout(PropertyAccess access) {
    }

    public void loadSettings(StructuredPropertyAccess access) {
    }

    public void saveSettings(StructuredPropertyAccess access) {
    }
}
