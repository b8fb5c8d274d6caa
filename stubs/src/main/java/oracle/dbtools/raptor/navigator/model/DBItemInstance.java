// Stand-in for SQL Developer's navigator model (oracle.dbtools.raptor.navigator.model): an item of a navigator definition with its properties.
package oracle.dbtools.raptor.navigator.model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import org.w3c.dom.Element;

public abstract class DBItemInstance {
    private static final Pattern BIND = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)");
    private final ObjectFactory m_factory;
    private final Connection m_connection;
    final Element m_definition;
    private final Map<String, Object> m_properties = new HashMap<String, Object>();

    DBItemInstance(ObjectFactory factory, Connection connection, Element definition) {
        m_factory = factory;
        m_connection = connection;
        m_definition = definition;
    }

    DBItemInstance(DBItemInstance parent, Map<String, Object> row) {
        this(parent.m_factory, parent.m_connection, parent.m_definition);
        m_properties.putAll(parent.m_properties);
        m_properties.putAll(row);
    }

    public ObjectFactory getObjectFactory() {
        return m_factory;
    }

    public void setProperty(String key, Object value) {
        m_properties.put(key, value);
    }

    public Object getProperty(String key) {
        return m_properties.get(key);
    }

    public Set<String> getPropertyKeys() {
        return m_properties.keySet();
    }

    /** Rows of the query of the first definition element with this tag. */
    List<Map<String, Object>> query(String tag) throws SQLException {
        return query((Element) m_definition.getElementsByTagName(tag).item(0));
    }

    /** Rows (column label to value) of a definition element's sql, binding :NAME to this item's properties. */
    List<Map<String, Object>> query(Element element) throws SQLException {
        List<Object> binds = new ArrayList<Object>();
        Matcher m = BIND.matcher(element.getAttribute("sql"));
        StringBuffer sql = new StringBuffer();
        while (m.find()) {
            binds.add(m_properties.get(m.group(1)));
            m.appendReplacement(sql, "?");
        }
        m.appendTail(sql);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        try (PreparedStatement ps = m_connection.prepareStatement(sql.toString())) {
            for (int i = 0; i < binds.size(); i++) {
                Object v = binds.get(i);
                ps.setObject(i + 1, v == null || v instanceof Number ? v : v.toString());
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new HashMap<String, Object>();
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        row.put(md.getColumnLabel(c).toUpperCase(), rs.getObject(c));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }
}
