// Stand-in for the IDE host API (oracle.ide.explorer): decides the overlays of the elements it controls.
package oracle.ide.explorer;

import oracle.ide.model.Element;

public abstract class IconOverlayTracker {
    private final IconOverlayCache m_cache;

    protected IconOverlayTracker(String type, IconOverlayCache cache, int batchSize) {
        m_cache = cache;
    }

    protected abstract boolean isControlled(Element element);

    protected abstract IconOverlay[] getOverlays(Element[] elements);

    public void validateOverlay(Element element) {
    }

    public void repaintOverlays() {
        m_cache.fireOverlaysChanged();
    }
}
