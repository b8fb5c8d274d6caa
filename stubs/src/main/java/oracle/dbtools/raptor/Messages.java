// Stand-in for SQL Developer's messages (oracle.dbtools.raptor), read from RaptorHost.properties.
package oracle.dbtools.raptor;

import oracle.dbtools.raptor.utils.MessagesBase;

public final class Messages {
    private static final MessagesBase s_bundle = new MessagesBase("oracle.dbtools.raptor.RaptorHost", Messages.class.getClassLoader());

    private Messages() {
    }

    public static String getString(String key) {
        return s_bundle.getStringImpl(key);
    }
}
