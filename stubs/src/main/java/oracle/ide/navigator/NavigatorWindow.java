// Stand-in for the IDE host API (oracle.ide.navigator): a navigator view in the main window's navigator dock.
package oracle.ide.navigator;

import oracle.ide.explorer.TreeExplorer;
import oracle.ide.view.View;

public abstract class NavigatorWindow extends View {
    public abstract TreeExplorer getTreeExplorer();

    public abstract void show();

    public abstract void close();
}
