// Stand-in for SQL Developer's connection strings (oracle.dbtools.raptor), read from RaptorHost.properties.
package oracle.dbtools.raptor;

import oracle.dbtools.raptor.utils.MessagesBase;

public final class ConnectionArb {
    private static final MessagesBase s_bundle = new MessagesBase("oracle.dbtools.raptor.RaptorHost", ConnectionArb.class.getClassLoader());

    private ConnectionArb() {
    }

    public static String getString(String key) {
        return s_bundle.getStringImpl(key);
    }
}
