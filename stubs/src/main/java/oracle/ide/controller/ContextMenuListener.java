// Stand-in for the IDE host API (oracle.ide.controller): fills a context menu before it shows; may take a double-click.
package oracle.ide.controller;

import oracle.ide.Context;

public interface ContextMenuListener {
    void menuWillShow(ContextMenu menu);

    void menuWillHide(ContextMenu menu);

    boolean handleDefaultAction(Context context);
}
