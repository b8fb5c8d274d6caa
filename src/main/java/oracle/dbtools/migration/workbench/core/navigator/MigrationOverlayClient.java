package oracle.dbtools.migration.workbench.core.navigator;

import java.util.ArrayList;
import java.util.Collection;

import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedNode;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.ide.explorer.IconOverlay;
import oracle.ide.explorer.IconOverlayCache;
import oracle.ide.explorer.IconOverlayTracker;
import oracle.ide.model.Element;

/**
 * Client of the IconOverlay framework. Provides the overlays
 * for captured nodes in the migration navigator.
 *
 */
final public class MigrationOverlayClient {
    /**
     * The size of a single batch computed as a work unit, measured in
     * elements.
     */
    private static final int OVERLAY_BATCH_SIZE = 10;
    
    /**
     * This is the string serving as the type string for this client.
     */
    public static final String INFO_TYPE_ID =
        "MigrationNodeInfoType";
    
    /**
     * The instance of the tracker below. This will be
     * initialized upon request.
     */
       private static IconOverlayTracker s_tracker = null;
    
    /**
     * Returns the cached instance of the tracker for tracking
     * overlays for TNodes. It is initialized upon the first
     * request.
     */
    public static final IconOverlayTracker getTracker() {
        // Every call goes through the synchronized initializer, so concurrent first calls still
        // create only one tracker.
        initializeOverlays();
        
        return s_tracker;
    }
    
    /**
     * Prevent instance of this class.
     */
    private MigrationOverlayClient() {
        super();
    }
    
    /**
     * Lazily creates the single tracker; later calls leave the existing instance in place.
     */
    static synchronized void initializeOverlays() {
        if (s_tracker == null) {
            s_tracker = new NodeOverlayTracker();
            
        }
    }
    
    public static final void updateOverlay(Element element) {
    	IconOverlayTracker tracker =
        MigrationOverlayClient.getTracker();
    	if (tracker != null) {
    		tracker.validateOverlay(element);
    		tracker.repaintOverlays();
    	}
    }
    
    /**
     * A concrete extension of the IconOverlayTracker for
     * decorating this client's TNode instances using flags
     * in those nodes.
     */
    private static final class NodeOverlayTracker
        extends IconOverlayTracker {
        
        // Overlay shown on captured nodes that were not converted.
        private static final IconOverlay NOT_CONVERTED_INFORMATION =
            new IconOverlay(RaptorImagesArb.getIcon("NOT_CONVERTED"),null,null);
                    
        private NodeOverlayTracker() {
            // Overlays are computed in batches of 10 elements and cached in the shared
            // IconOverlayCache under INFO_TYPE_ID.
            super(INFO_TYPE_ID, IconOverlayCache.getInstance(),
                  OVERLAY_BATCH_SIZE);
        }
        
        /**
         * Only CapturedNode elements get overlays from this tracker.
         */
        protected boolean isControlled(Element element) {
            boolean isControlled = false;
            if (element instanceof CapturedNode) {
            	isControlled = true;
            }
            return isControlled;
        }
        
        /**
         * The result lines up with the input, one entry per element, and a null entry means no
         * overlay.
         */
        protected IconOverlay[] getOverlays(Element[] elements) {
            Collection overlayList = new ArrayList(elements.length);
            for (int i = 0; i < elements.length; i++) {
                Element element = elements[i];
                IconOverlay elementOverlay = null;
                if (element instanceof CapturedNode) {
                	CapturedNode tNode = (CapturedNode) element;
                                        
                    String notConverted =
                    (String) tNode.getProperty("NOT_CONVERTED");
                    // The overlay appears only when NOT_CONVERTED is "true" and INVALID is not.
                    // parseBoolean returns false for null or any other text, so a missing property
                    // counts as false. Both properties must be Strings or null, or the cast fails.
                    if (!Boolean.parseBoolean((String) tNode.getProperty("INVALID")) &&
                    		Boolean.parseBoolean(notConverted)) {
                    	elementOverlay = NOT_CONVERTED_INFORMATION;
                    }
                }
                
                overlayList.add(elementOverlay);
            }
            
            return ((IconOverlay[]) (overlayList.toArray(new IconOverlay[0])));
        }
    }

}
