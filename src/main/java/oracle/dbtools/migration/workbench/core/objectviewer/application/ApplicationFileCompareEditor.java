/*
 * setContext first swaps a viewer node for its base node, as the code editor does. For an
 * application file node it then builds source and target contributors from the file's original and
 * current URLs, creates a compare model and picks an unused compare sequence number. It finds or
 * creates a CompareNode for the resulting compare URL and passes a fresh IDE context holding that
 * node to the superclass. Any failure in that chain is only logged.
 */
package oracle.dbtools.migration.workbench.core.objectviewer.application;

import java.net.URL;
import java.util.BitSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.workbench.core.navigator.nodes.ApplicationFileNode;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.util.Assert;
import oracle.javatools.compare.CompareContributor;
import oracle.javatools.compare.CompareModel;
import oracle.jdeveloper.compare.CompareContext;
import oracle.jdeveloper.compare.URLContributor;
import oracle.jdevimpl.compare.CompareEditor;
import oracle.jdevimpl.compare.CompareIdeViewer;
import oracle.jdevimpl.compare.CompareInvocation;
import oracle.jdevimpl.compare.CompareNode;
import oracle.jdevimpl.compare.CompareURLHelper;
import oracle.jdevimpl.compare.CompareUtil;

/**
 * Compare editor for an application file node: instead of the application file node itself, it hands the
 * compare editor a compare node built from the file's original and current URLs.
 */
public class ApplicationFileCompareEditor extends CompareEditor {
    
  /**
   * The static log and ignore helpers report through this logger.
   */
  protected static final Logger LOGGER = Logger.getLogger(ApplicationFileCompareEditor.class.getName());
    
  protected static void log(Throwable ex) {
    String s = ex.getMessage()+" - "+ex.getStackTrace()[0].toString();
    LOGGER.log(Level.WARNING,s,ex);
  }
    
  protected static void ignore(Throwable ex) {
    // The condition is true for any argument, so this has no effect.
    assert ex != null || null == ex;
  }

  @Override
  public void setContext(Context context) {
    // A null context is ignored, leaving the superclass context unchanged.
    if (context != null) {
      Context ctx = new Context(context);
      
      Node baseNode = context.getNode();
      
      if ((Object) baseNode instanceof ViewerNode) {
        ViewerNode viewerNode = (ViewerNode) (Object) baseNode;
        baseNode = ((ViewerNode) (Object) baseNode).getBaseNode();
        viewerNode.getDBObject().getDictionary().put("NEW_OBJECTVIEWER_FLAG", "true");
      }
      
      ctx.setElement(baseNode);
      if (baseNode instanceof Node) {
        ctx.setNode((Node) baseNode);
      }
      
      // Only application file nodes reach super.setContext; for any other node this method stores
      // no context at all.
      if (baseNode instanceof ApplicationFileNode) {
        ApplicationFileNode afn = (ApplicationFileNode)baseNode;
        
        try {
          URLContributor source = new URLContributor(afn.getOriginalFileURL());
          URLContributor target = new URLContributor(afn.getFileURL());
          
          CompareInvocation ci = CompareUtil.createInvocationContext(source, target);
          CompareModel model = CompareUtil.createCompareModel(source, target, ci);
          
          Context lclCtx = Context.newIdeContext();
          
          // collect the sequence numbers already used by open compare editors, to pick a free one
          BitSet currentSequences = new BitSet();
          // Bit 0 is set beforehand so sequence numbers start at 1; with open compare editors at
          // sequences 1 and 3, bits 0, 1 and 3 are set and nextClearBit(0) gives 2.
          currentSequences.set(0);
          List<Editor> editors = (List<Editor>) (List) EditorManager.getEditorManager().getAllEditors();
          for (Editor editor: editors) {
            if (editor instanceof CompareEditor) {
              URL url = editor.getContext().getNode().getURL();
              String urlString = url.getProtocol();
              // Only compare URLs, those whose protocol starts with "ide.compare", carry a
              // sequence number to reserve.
              if (urlString.startsWith("ide.compare")) {
                currentSequences.set(CompareURLHelper.getSequence(url));                
              }
            }
          }
          URL compareNodeURL = CompareURLHelper.newCompareURL(source, target, currentSequences.nextClearBit(0));
          Node cachedNode = NodeFactory.find(compareNodeURL);
          if (cachedNode != null) {
            // A cached node of another type under this URL is uncached so findOrCreate builds a
            // CompareNode instead of returning a node that would fail the cast.
            if (!(cachedNode instanceof CompareNode)) {
              Assert.println("CompareIdeViewer: Warning: incompatible node cached against compare URL");
              NodeFactory.uncache(compareNodeURL);
            }
          }
          CompareNode compareNode = (CompareNode) NodeFactory.findOrCreate(CompareNode.class, compareNodeURL);
          compareNode.setSource(source);
          compareNode.setTarget(target);
          compareNode.setModel(model);
          
          // A null model means the comparison could not be set up, so the node carries a message
          // built from the invocation's failure instead.
          if (model == null) {
              compareNode.setMessage(CompareIdeViewer.getCompareNotAvailableMessage(ci, ci.getFailure()));
          }
          
          lclCtx.setNode(compareNode);
          lclCtx.setElement(compareNode);
          
          // Registers the two contributors on the new context so compare support can find the
          // source and target.
          CompareContext.setContributors(lclCtx, new CompareContributor[] { source, target });
          
          super.setContext(lclCtx);
        }
        catch(Exception ex) {
            // The exception is swallowed, so super.setContext is skipped and the editor keeps its
            // previous context.
            log(ex);
        }
      }
    }
  }
}
