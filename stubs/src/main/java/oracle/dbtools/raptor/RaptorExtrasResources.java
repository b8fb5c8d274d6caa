// Stand-in for SQL Developer's extras strings (oracle.dbtools.raptor), read from RaptorHost.properties.
package oracle.dbtools.raptor;

import oracle.dbtools.raptor.utils.MessagesBase;

public final class RaptorExtrasResources {
    private static final MessagesBase s_bundle = new MessagesBase("oracle.dbtools.raptor.RaptorHost", RaptorExtrasResources.class.getClassLoader());

    private RaptorExtrasResources() {
    }

    public static String getString(String key) {
        return s_bundle.getStringImpl(key);
    }
}
