// Stand-in for SQL Developer's database extension strings (oracle.dbtools.raptor), read from RaptorHost.properties.
package oracle.dbtools.raptor;

import oracle.dbtools.raptor.utils.MessagesBase;

public final class DBDevExtensionResource {
    private static final MessagesBase s_bundle = new MessagesBase("oracle.dbtools.raptor.RaptorHost", DBDevExtensionResource.class.getClassLoader());

    private DBDevExtensionResource() {
    }

    public static String getString(String key) {
        return s_bundle.getStringImpl(key);
    }
}
