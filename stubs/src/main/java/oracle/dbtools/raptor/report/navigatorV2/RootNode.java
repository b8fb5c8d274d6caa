// Stand-in for SQL Developer's reports root (oracle.dbtools.raptor.report.navigatorV2); no job runs through it.
package oracle.dbtools.raptor.report.navigatorV2;

import oracle.ide.model.DefaultContainer;

public final class RootNode extends DefaultContainer {
    private static final RootNode s_instance = new RootNode();

    private RootNode() {
    }

    public static RootNode getInstance() {
        return s_instance;
    }
}
