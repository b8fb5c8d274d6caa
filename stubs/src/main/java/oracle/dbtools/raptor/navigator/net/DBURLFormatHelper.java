// Stand-in for SQL Developer's navigator URL format (oracle.dbtools.raptor.navigator.net): <protocol>:<connection>/<catalog>/<schema>/<type>/<name>[#<childType>/<childName>].
package oracle.dbtools.raptor.navigator.net;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.Icon;
import oracle.ide.net.URLFactory;

public class DBURLFormatHelper {
    private static final Map<String, DBURLFormatHelper> s_helpers = new ConcurrentHashMap<String, DBURLFormatHelper>();
    private final String m_protocol;

    public DBURLFormatHelper(String protocol) {
        m_protocol = protocol;
    }

    public static void registerFormatHelper(String protocol, DBURLFormatHelper helper) {
        s_helpers.put(protocol, helper);
    }

    private static DBURLFormatHelper helper(String protocol) {
        DBURLFormatHelper h = s_helpers.get(protocol);
        return h != null ? h : new DBURLFormatHelper(protocol);
    }

    public static URL getURL(String protocol, String connectionName) {
        return getURL(protocol, connectionName, null, null, null);
    }

    public static URL getURL(String protocol, String connectionName, String catalog, String schema, String childName) {
        return helper(protocol).getURLImpl(connectionName, catalog, schema, childName);
    }

    public static String getConnectionName(URL url) {
        return url == null ? null : helper(url.getProtocol()).getConnectionNameImpl(url);
    }

    public static String getCatalog(URL url) {
        return url == null ? null : helper(url.getProtocol()).getCatalogImpl(url);
    }

    public static String getSchema(URL url) {
        return url == null ? null : helper(url.getProtocol()).getSchemaImpl(url);
    }

    public static String getBaseType(URL url) {
        return url == null ? null : helper(url.getProtocol()).getBaseTypeImpl(url);
    }

    public static String getName(URL url) {
        return url == null ? null : helper(url.getProtocol()).getNameImpl(url);
    }

    public static String getChildName(URL url) {
        return url == null ? null : helper(url.getProtocol()).getChildNameImpl(url);
    }

    protected URL getURLImpl(String connectionName, String catalog, String schema, String childName) {
        StringBuilder path = new StringBuilder(encode(connectionName));
        if (catalog != null || schema != null || childName != null) {
            path.append('/').append(encode(catalog)).append('/').append(encode(schema));
        }
        if (childName != null) {
            path.append('/').append(encode(childName));
        }
        return URLFactory.newURL(m_protocol, path.toString());
    }

    protected String getConnectionNameImpl(URL url) {
        return part(url, 0);
    }

    protected String getCatalogImpl(URL url) {
        return part(url, 1);
    }

    protected String getSchemaImpl(URL url) {
        return part(url, 2);
    }

    protected String getBaseTypeImpl(URL url) {
        return part(url, 3);
    }

    protected String getNameImpl(URL url) {
        return part(url, 4);
    }

    protected String getChildTypeImpl(URL url) {
        return refPart(url, 0);
    }

    protected String getChildNameImpl(URL url) {
        return refPart(url, 1);
    }

    protected Icon getIconImpl(URL url) {
        return null;
    }

    /** Repository id of the catalog, for formats that carry ids. */
    public Object getCatalogId(URL url) {
        return null;
    }

    /** Repository id of the child object, for formats that carry ids. */
    public Object getChildObjectId(URL url) {
        return null;
    }

    private static String part(URL url, int index) {
        String[] fields = url.getPath().replaceFirst("^/", "").split("/");
        return fields.length > index && !fields[index].isEmpty() ? decode(fields[index]) : null;
    }

    private static String refPart(URL url, int index) {
        String[] fields = url.getRef() == null ? new String[0] : url.getRef().split("/");
        return fields.length == 2 ? decode(fields[index]) : null;
    }

    /** URL-encodes a path part, leaving '/' (type/name separator) as is. */
    protected static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "utf-8").replace("%2F", "/");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
