// Stand-in for SQL Developer's common strings (oracle.dbtools.raptor), read from RaptorHost.properties.
package oracle.dbtools.raptor;

import oracle.dbtools.raptor.utils.MessagesBase;

public final class CommonArb {
    private static final MessagesBase s_bundle = new MessagesBase("oracle.dbtools.raptor.RaptorHost", CommonArb.class.getClassLoader());

    private CommonArb() {
    }

    public static String getString(String key) {
        return s_bundle.getStringImpl(key);
    }
}
