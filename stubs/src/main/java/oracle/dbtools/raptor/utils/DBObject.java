// Stand-in for SQL Developer's object handle (oracle.dbtools.raptor.utils): the database object behind a navigator element or
// navigator URL — its connection, catalog, schema, name and type.
package oracle.dbtools.raptor.utils;

import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import oracle.dbtools.raptor.navigator.CustomNode;
import oracle.dbtools.raptor.navigator.impl.DatabaseElement;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.javatools.db.DBException;

public class DBObject {
    private final Element m_element;
    private final URL m_url;
    private Map<String, Object> m_dictionary;

    public DBObject(Element element) {
        m_element = element;
        m_url = element instanceof Node ? ((Node) element).getURL() : null;
    }

    public DBObject(URL url) {
        m_element = null;
        m_url = url;
    }

    /** The object of the given name (of no known type) in the connection's own schema. */
    public static DBObject getDBObjectForName(String name, String connName) {
        return new DBObject(DBURLFormatHelper.getURL("sqldev.nav", connName, null, null, "/" + name));
    }

    public Element getElement() {
        return m_element;
    }

    public Node getNode() {
        return m_element instanceof Node ? (Node) m_element : null;
    }

    public URL getURL() {
        return m_url;
    }

    private CustomNode custom() {
        return m_element instanceof CustomNode ? (CustomNode) m_element : null;
    }

    public String getConnectionName() {
        return custom() != null ? custom().getConnectionName() : DBURLFormatHelper.getConnectionName(m_url);
    }

    /** The open connection, or null (logged) when it cannot be opened. */
    public Connection getConnection() {
        try {
            return Connections.getInstance().getConnection(getConnectionName());
        } catch (DBException e) {
            ExceptionHandler.handleException(e);
            return null;
        }
    }

    public String getConnectionType() {
        return custom() != null ? custom().getConnType()
            : Connections.getInstance().getConnectionInfo(getConnectionName()).getProperty("RaptorConnectionType");
    }

    public String getCatalog() {
        return custom() != null ? custom().getCatalog() : DBURLFormatHelper.getCatalog(m_url);
    }

    public String getSchemaName() {
        return custom() != null ? custom().getSchemaName() : DBURLFormatHelper.getSchema(m_url);
    }

    public String getObjectName() {
        return custom() != null ? custom().getObjectName() : DBURLFormatHelper.getName(m_url);
    }

    public String getObjectType() {
        return custom() != null ? custom().getObjectType() : DBURLFormatHelper.getBaseType(m_url);
    }

    public String getObjectFolderType() {
        return getObjectType();
    }

    /** Bind values for the object's queries: the node's own, or OBJECT_OWNER/OBJECT_NAME/OBJECT_TYPE and a database node's properties. */
    public synchronized Map<String, Object> getDictionary() {
        if (m_dictionary == null) {
            m_dictionary = new HashMap<>();
            if (custom() != null && custom().getDict() != null) {
                m_dictionary.putAll(custom().getDict());
            } else {
                m_dictionary.put("OBJECT_OWNER", getSchemaName());
                m_dictionary.put("OBJECT_NAME", getObjectName());
                m_dictionary.put("OBJECT_TYPE", getObjectType());
                if (m_element instanceof DatabaseElement) {
                    for (String key : ((DatabaseElement) m_element).getPropertyKeys()) {
                        m_dictionary.putIfAbsent(key, ((DatabaseElement) m_element).getProperty(key));
                    }
                }
            }
        }
        return m_dictionary;
    }
}
