package oracle.dbtools.migration.workbench.core.navigator;

import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.navigator.nodes.IPersistableObjectNode;
import oracle.dbtools.raptor.navigator.AbstractConnectionNode;
import oracle.dbtools.raptor.navigator.CustomNode;
import oracle.ide.model.Element;
import oracle.ide.net.URLFactory;

/**
 * A migration connection node used by migration navigator nodes to define a database connection
 */
public abstract class MigrationConnectionNode extends AbstractConnectionNode implements CustomNode, IPersistableObjectNode {
    
	/**
	 * Backs both getShortLabel and getObjectName.
	 */
	private String m_label;
	
    /**
     * The migration connection name
     */
    private String m_cName;
    
    /**
     * the migration connection
     */
    private MdConnection m_connection;

	/**
	 * Properties copied by MigrationConnectionFilter into every item created under this node.
	 */
	protected HashMap<String,Object> m_dict = new HashMap<String,Object> ();
	
	private Element _parentElement;

    /**
     * Constructor
     * 
     * @param label 
     * @param cName - The migration connection name
     * @param connection - the migration connection
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.IDatabaseConnection#getConnectionName()
     */
	public MigrationConnectionNode(String label, String cName, MdConnection connection) {
		m_cName = cName;
		m_connection = connection;
		// setShortLabel is public and can be overridden. An override runs here, before the
		// subclass's own fields are initialized.
		this.setShortLabel(label);
		// The URL path is the name followed by the connection key. For example, name "src" and key
		// 42 give "src/42". The connection must be non-null here.
		this.setURL(URLFactory.newURL("sqldev.migration",cName + "/" + connection.getKey().toString()));
	}
	
	/**
	 * @return the shortlabel display name 
	 */
	@Override
	public String getShortLabel() {
		return m_label;
	}

	/**
	 * @return The migration connection name
	 */
	public String getQualifiedConnectionName() {
		// Returns the same value as getConnectionName.
		return m_cName;
	}

	/**
	 * @return The migration connection name
	 */
	public String getConnectionName() {
		return m_cName;
	}

	/**
	 * @return the shortlabel display name
	 */
	public String getObjectName() {
		return m_label;
	}

	/**
	 * @return the schema name
	 */
	public abstract String getSchemaName();

    
	/**
	 * @return the object id, the migration connection key
	 */
	public String getObjectId() {
		// getObjectId, getObject and getPersistableObject all resolve to the same MdConnection.
		return getMdConnection().getKey().toString();
	}

    /**
     * @return "CONNECTION"
     */
	public String getObjectType() {
		return "CONNECTION";
	}

    /**
     * @return null
     */
	public String getChildName() {
		return null;
	}

    /**
     * @return the migration connection
     */
	public Object getObject() {
		return getMdConnection();
	}

	/**
	 * @return SQL Developer jdbc connection
	 */
	public Connection getConn() {
		// An IOException from getConnection is swallowed, so callers receive null instead.
		Connection c;
		try {
			c = this.getConnection();
		} catch (IOException e) {
			c = null;
		}
		return c;
	}

	/**
	 * returns null, the migration connection does not need the <c>DatabaseNavigator.ConnectionNode.CATALOG_PROPERTY</c>
	 * for supporting the filter
	 */
	public String getCatalog() {
		return null;
	}

	/**
	 * @return the migration connection
	 */
	public MdConnection getMdConnection() {
		return m_connection;
	}

	/**
	 * close the migration jdbc connection
	 * @return true if the connection has been closed
	 */
	protected abstract boolean closeConnectionImpl();

	/**
	 * open a SQL Developer jdbc connection
	 * @return a SQL Developer jdbc connection
	 */
	protected abstract Connection openConnectionImpl() throws IOException;
	
	/**
	 * @return a HashMap containing the migration connection node properties
	 */
	public HashMap<String, Object> getDict() {
		return m_dict;
	}

	/**
	 * @return the connection type
	 */
	public abstract String getConnType();

	/**
	 * sets the migration short label
	 * @param label
	 */
	public void setShortLabel(String label) {
		m_label = label;
	}

    /**
     * @return The schema name and object name
     */
	public String getToolTipText() {
		// The tooltip and the long label share this format. For example, schema "HR" and label
		// "Conn1" give "HR:Conn1".
		return getSchemaName() + ":" + getObjectName();
	}

	@Override
	public String getLongLabel() {
		return getToolTipText();
	}

	@Override
	public PersistableObject getPersistableObject() {
		return getMdConnection();
	}

	@Override
	public PersistenceManager getPersistenceManager() {
		return MigrationAddin.getPersistenceManager();
	}

	@Override
	public void setParentElement(Element parent) {
		_parentElement = parent;
	}
	
	@Override
	public Element getParentElement() {
		return _parentElement;
	}
}
