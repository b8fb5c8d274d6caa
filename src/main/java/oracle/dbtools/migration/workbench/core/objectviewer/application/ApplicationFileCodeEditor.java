/*
 * IDE editor that wraps a CodeEditor and forwards nearly every editor call to it. setContext
 * copies the incoming context and swaps a viewer node for its base node, marking the viewer's
 * database object with a flag. It then gives the same copied context to both this editor and the
 * delegate, so they agree on the node. close offers to save that node, closes it and then closes
 * the delegate.
 */
package oracle.dbtools.migration.workbench.core.objectviewer.application;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.cmd.CloseNodeCommand;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.help.HelpInfo;
import oracle.ide.layout.Layout;
import oracle.ide.layout.PreferredLayoutListener;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;
import oracle.ide.util.PropertyAccess;
import oracle.ide.util.StructuredPropertyAccess;
import oracle.ide.view.View;
import oracle.ide.view.ViewListener;
import oracle.ide.view.ViewSelectionListener;

public class ApplicationFileCodeEditor extends Editor {
    
  /**
   * The logger is named after ApplicationFileCompareEditor, so records from this class appear
   * under that name.
   */
  protected static final Logger LOGGER = Logger.getLogger(ApplicationFileCompareEditor.class.getName());
    
  protected static void log(Throwable ex) {
    String s = ex.getMessage()+" - "+ex.getStackTrace()[0].toString();
    LOGGER.log(Level.WARNING,s,ex);
  }
    
  protected static void ignore(Throwable ex) {
    // The condition is true for any argument, so this has no effect even with assertions enabled.
    assert ex != null || null == ex;
  }
  
  /**
   * Receives the same context as this editor and does the display and editing work for every
   * forwarded call.
   */
  private CodeEditor _codeEditorDelegate;

  public ApplicationFileCodeEditor() {
    super();
        
    // always use delegate
    _codeEditorDelegate = new CodeEditor();
  }

  @Override
  public void setContext(Context context) {
    // A null context is ignored entirely and the earlier context stays in place.
    if (context != null) {
      // Works on a copy so the caller's context is not changed.
      Context ctx = new Context(context);
      
      Node baseNode = context.getNode();
      
      if ((Object) baseNode instanceof ViewerNode) {
        ViewerNode viewerNode = (ViewerNode) (Object) baseNode;
        // The flag is written into the viewer object's dictionary before the node is replaced by
        // its base node.
        viewerNode.getDBObject().getDictionary().put("NEW_OBJECTVIEWER_FLAG", "true");
        baseNode = viewerNode.getBaseNode();
      }
      
      ctx.setElement(baseNode);
      // baseNode is declared as Node, so this holds whenever it is non-null; a null base node
      // leaves the copied context's node as it was.
      if (baseNode instanceof Node) {
        ctx.setNode((Node) baseNode);
      }
      
      super.setContext(ctx);
      // The delegate gets the same context so the text it shows belongs to the same node this
      // editor reports.
      _codeEditorDelegate.setContext(ctx);
    }
  }
  
  public void close() {
    // offer to save the node before it is closed
    CloseNodeCommand cnc = new CloseNodeCommand();
    Set<Node> objectsToCheck = new HashSet<Node>();
    // Uses the node from the context last given to setContext.
    Node node = getContext().getNode();
    objectsToCheck.add(node);
    cnc.checkSave(objectsToCheck.iterator(), false);
    
    try {
      // An IOException while closing the node is only logged, so the delegate is still closed
      // afterwards.
      node.close();
    } catch (IOException e) {
      log(e);
    }
    
    _codeEditorDelegate.close();
  }

  public void update(Object object, UpdateMessage updateMessage) {
    // From here on each method forwards to the delegate unchanged, so views, toolbars, layouts,
    // listeners and settings all behave as the CodeEditor's.
    _codeEditorDelegate.update(object, updateMessage);
  }

  public void prepareForSaving(boolean param) {
    _codeEditorDelegate.prepareForSaving(param);
  }

  public Context getContext(EventObject object) {
    // The event context comes from the delegate, not from the context this wrapper stored in
    // setContext.
    return _codeEditorDelegate.getContext(object);
  }

  public void open() {
    _codeEditorDelegate.open();
  }

  public Component getGUI() {
    // The component shown for this editor is the delegate's component.
    return _codeEditorDelegate.getGUI();
  }

  public void activate() {
    _codeEditorDelegate.activate();
  }

  public void addPreferredLayoutListener(PreferredLayoutListener preferredLayoutListener) {
    // Listeners are registered on the delegate, not on this wrapper's own Editor state.
    _codeEditorDelegate.addPreferredLayoutListener(preferredLayoutListener);
  }

  public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
    _codeEditorDelegate.addPropertyChangeListener(propertyChangeListener);
  }

  public void addViewListener(ViewListener viewListener) {
    _codeEditorDelegate.addViewListener(viewListener);
  }

  public void addViewSelectionListener(ViewSelectionListener viewSelectionListener) {
    _codeEditorDelegate.addViewSelectionListener(viewSelectionListener);
  }

  public void deactivate() {
    _codeEditorDelegate.deactivate();
  }

  public void editorHidden() {
    _codeEditorDelegate.editorHidden();
  }

  public void editorShown() {
    _codeEditorDelegate.editorShown();
  }

  public boolean equals(Object param) {
    // True for this object, or for any object the delegate reports as equal to the argument.
    return this == param || _codeEditorDelegate.equals(param);
  }

  public Component getBottomComponent() {
    return _codeEditorDelegate.getBottomComponent();
  }

  public ContextMenu getContextMenu() {
    return _codeEditorDelegate.getContextMenu();
  }

  public Controller getController() {
    return _codeEditorDelegate.getController();
  }

  public Component getDefaultFocusComponent() {
    return _codeEditorDelegate.getDefaultFocusComponent();
  }

  public Node[] getDependentNodes() {
    return _codeEditorDelegate.getDependentNodes();
  }

  public String getDisplayName() {
    return _codeEditorDelegate.getDisplayName();
  }

  public EditorAddin getEditorAddin() {
    return _codeEditorDelegate.getEditorAddin();
  }

  public Object getEditorAttribute(String string) {
    return _codeEditorDelegate.getEditorAttribute(string);
  }

  public Component getFixedBottomMargin() {
    return _codeEditorDelegate.getFixedBottomMargin();
  }

  public Component getFixedLeftMargin() {
    return _codeEditorDelegate.getFixedLeftMargin();
  }

  public Component getFixedRightMargin() {
    return _codeEditorDelegate.getFixedRightMargin();
  }

  public Component getFixedTopMargin() {
    return _codeEditorDelegate.getFixedTopMargin();
  }

  public HelpInfo getHelpInfo() {
    return _codeEditorDelegate.getHelpInfo();
  }

  public Component getMiniToolbar() {
    return _codeEditorDelegate.getMiniToolbar();
  }

  public String getPreferredLayoutBaseName() {
    return _codeEditorDelegate.getPreferredLayoutBaseName();
  }

  public URL getPreferredLayoutURL() {
    return _codeEditorDelegate.getPreferredLayoutURL();
  }

  public Component getScrollableLeftMargin() {
    return _codeEditorDelegate.getScrollableLeftMargin();
  }

  public Component getScrollableTopMargin() {
    return _codeEditorDelegate.getScrollableTopMargin();
  }

  public String getTabDescription() {
    return _codeEditorDelegate.getTabDescription();
  }

  public Icon getTabIcon() {
    return _codeEditorDelegate.getTabIcon();
  }

  public String getTabLabel() {
    return _codeEditorDelegate.getTabLabel();
  }

  public String getTabName() {
    return _codeEditorDelegate.getTabName();
  }

  public String getTitleLabel() {
    return _codeEditorDelegate.getTitleLabel();
  }

  public Toolbar getToolbar() {
    return _codeEditorDelegate.getToolbar();
  }

  public String getType() {
    return _codeEditorDelegate.getType();
  }

  public View getViewWithoutDecoration() {
    return _codeEditorDelegate.getViewWithoutDecoration();
  }

  public int hashCode() {
    // Takes the delegate's hash, not one based on this wrapper's identity.
    return _codeEditorDelegate.hashCode();
  }

  public void initializeActiveLayout() {
    _codeEditorDelegate.initializeActiveLayout();
  }

  public void initializeLayout(Layout layout) {
    _codeEditorDelegate.initializeLayout(layout);
  }

  public boolean isReady() {
    return _codeEditorDelegate.isReady();
  }

  public boolean isVisible() {
    return _codeEditorDelegate.isVisible();
  }

  public void loadLayout(PropertyAccess propertyAccess) {
    // Layout is loaded into and saved from the delegate's state.
    _codeEditorDelegate.loadLayout(propertyAccess);
  }

  public void loadSettings(StructuredPropertyAccess structuredPropertyAccess) {
    // Settings are loaded into and saved from the delegate's state.
    _codeEditorDelegate.loadSettings(structuredPropertyAccess);
  }

  public void removePreferredLayoutListener(PreferredLayoutListener preferredLayoutListener) {
    _codeEditorDelegate.removePreferredLayoutListener(preferredLayoutListener);
  }

  public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
    _codeEditorDelegate.removePropertyChangeListener(propertyChangeListener);
  }

  public void removeViewListener(ViewListener viewListener) {
    _codeEditorDelegate.removeViewListener(viewListener);
  }

  public void removeViewSelectionListener(ViewSelectionListener viewSelectionListener) {
    _codeEditorDelegate.removeViewSelectionListener(viewSelectionListener);
  }

  public void saveLayout(PropertyAccess propertyAccess) {
    _codeEditorDelegate.saveLayout(propertyAccess);
  }

  public void saveSettings(StructuredPropertyAccess structuredPropertyAccess) {
    _codeEditorDelegate.saveSettings(structuredPropertyAccess);
  }

  public void setEditorAddin(EditorAddin editorAddin) {
    _codeEditorDelegate.setEditorAddin(editorAddin);
  }

  public void setEditorAttribute(String string, Object object) {
    _codeEditorDelegate.setEditorAttribute(string, object);
  }

  public void setPreferredLayoutBaseName(String string) {
    _codeEditorDelegate.setPreferredLayoutBaseName(string);
  }

  public void setPreferredLayoutURL(URL url) {
    _codeEditorDelegate.setPreferredLayoutURL(url);
  }

  public void setToolbarVisible(boolean param) {
    _codeEditorDelegate.setToolbarVisible(param);
  }

  public void setType(String string) {
    _codeEditorDelegate.setType(string);
  }

  public void show() {
    _codeEditorDelegate.show();
  }

  public String toString() {
    // Shows the delegate's text, so in logs this editor reads as the CodeEditor.
    return _codeEditorDelegate.toString();
  }

  public void updateTitle(Object param) {
    _codeEditorDelegate.updateTitle(param);
  }

  public void updateVisibleActions(UpdateMessage updateMessage) {
    _codeEditorDelegate.updateVisibleActions(updateMessage);
  }
}
