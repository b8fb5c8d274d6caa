// Stand-in for SQL Developer's navigator object factory (oracle.dbtools.raptor.navigator): the navigator definition of a connection type.
package oracle.dbtools.raptor.navigator;

/*
 * A connection type's navigator is the class-path resource META-INF/navigator/<type>.xml
 * (type as given by the ConnectionInfo, e.g. MIGREPO, MIGREPOC):
 *
 *   <navigator>
 *     <catalogs sql="select ... as CATALOG, ... from ..."/>
 *     <schemas  sql="select ... as SCHEMA, ... from ... where ... = :IDCATALOG"/>
 *     <folder type="MD_TABLES" label="Tables" weight="1" sql="select ... as NAME [, ... as TYPE] ..."
 *             nodeClass="x.y.SomeNode"/>
 *     ...
 *   </navigator>
 *
 * Each query gives one child per row. A child's properties are its parent's properties plus the
 * row's columns (by upper-case label); ConnectionName and ConnectionType are set at the top.
 * ":NAME" in a query binds the property NAME of the parent. Without <catalogs> the type has no
 * catalogs. <folder>s are the object folders of each schema (ordered by weight); an object's node
 * is a nodeClass instance (a Node with a no-arg constructor, set up with setURL) or else an
 * ObjectNode; its URL type is its TYPE column or else the folder type. The migration URL format
 * reads CATALOG, SCHEMA and NAME values as "<id>_<name>".
 */
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.parsers.DocumentBuilderFactory;
import oracle.dbtools.raptor.navigator.model.DBCatalogsInstance;
import org.w3c.dom.Element;

public class ObjectFactory {
    private static final Map<String, Element> s_definitions = new ConcurrentHashMap<String, Element>();
    private final ConnectionInfo m_info;
    private final Element m_definition;

    private ObjectFactory(ConnectionInfo info, Element definition) {
        m_info = info;
        m_definition = definition;
    }

    static ObjectFactory forConnection(ConnectionInfo info) {
        Element def = s_definitions.computeIfAbsent(info.getType(), ObjectFactory::read);
        return new ObjectFactory(info, def);
    }

    private static Element read(String type) {
        String name = "META-INF/navigator/" + type + ".xml";
        try (InputStream in = ObjectFactory.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("No navigator definition " + name);
            }
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + name, e);
        }
    }

    public boolean isSupportsCatalog() {
        return m_definition.getElementsByTagName("catalogs").getLength() > 0;
    }

    public DBCatalogsInstance getCatalogsInstance() {
        DBCatalogsInstance catalogs = new DBCatalogsInstance(this, m_info.getConnection(), m_definition);
        catalogs.setProperty("ConnectionName", m_info.getName());
        catalogs.setProperty("ConnectionType", m_info.getType());
        return catalogs;
    }
}
