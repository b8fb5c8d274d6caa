/*
 * Lists the persistable objects that carry any of the given additional-property keys within one
 * connection. The constructor only stores its inputs. The first hasNext call builds and runs the
 * query and caches the next row's id and type. next turns that cached row into a loaded object and
 * clears the cache, so the two methods take turns over one result set. close closes the result set
 * and drops the statement.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.NoSuchElementException;

import oracle.ide.util.Assert;

/***
 * Iterator to return the PersistableObjects which have the provided propkeys
 *
 * @param <T> type to be returned
 */
public class PropertyBasedPersitableObjectIterator<T extends PersistableObject> implements CloseableIterator<T> {

	/**
	 * DISTINCT makes an object appear once even when it has several of the requested keys.
	 */
	private final static String QUERYBY_PROPERTY = "SELECT DISTINCT(REF_ID_FK), REF_TYPE FROM MD_ADDITIONAL_PROPERTIES WHERE PROP_KEY IN (";

	private final static String CONDITION = ") AND CONNECTION_ID_FK = ?";

	private PersistenceManager m_persistenceManager;

	private String[] m_propertyKeys;

	private PreparedStatement m_preparedStatement;

	private DBObjectId m_connectionId;

	private ResultSet m_resultSet;

	private DBObjectId m_nextId;

	private String m_nextObjectType;

	private PersistenceUtility m_persistenceUtility;

	/***
	 *
	 * @param propkeys property keys to look up
	 * @param persistenceManager the persistenceManager that this iterator belongs to
	 * @param connectionId the Id of the connection the objects belong to
	 */
	public PropertyBasedPersitableObjectIterator(String[] propkeys, PersistenceManager persistenceManager, DBObjectId connectionId) {
		// An empty key list would produce "IN ()", which is not a valid query, so it is rejected
		// here.
		if (propkeys == null || propkeys.length == 0) {
			throw new IllegalArgumentException("Property keys invalid");
		}
		setPersistenceManager(persistenceManager);
		setConnectionId(connectionId);
		setPersistenceUtility(PersistenceUtility.getInstance(persistenceManager));
		// The keys are copied, so later changes to the caller's array do not alter the query.
		m_propertyKeys = new String[propkeys.length];
		for (int i = 0; i < propkeys.length; i++) {
			m_propertyKeys[i] = propkeys[i];
		}
	}

	private String generateSQLQuery() {
		StringBuffer sqlQuery = new StringBuffer(QUERYBY_PROPERTY);
		int len=m_propertyKeys.length;
		// Emits one placeholder per key, comma separated. For example, two keys give "IN (?, ?)
		// AND CONNECTION_ID_FK = ?".
		for (int i = 0; i < len; i++) {
			sqlQuery.append('?');
			if (i < len - 1) {
				sqlQuery.append(", ");
			}
		}
		sqlQuery.append(CONDITION);

		return sqlQuery.toString();
	}

	private PreparedStatement getPreparedStatement() throws SQLException {
		System.out.println(generateSQLQuery());
		PersistenceManager pm = getPersistenceManager();
		PreparedStatement preparedStatement = pm.getPreparedStatement(generateSQLQuery());
		// Keys are bound to positions 1 to n and the connection id to n+1. With two keys, the id
		// goes to position 3.
		int position = 0;
		for (; position <  m_propertyKeys.length; position++) {
			preparedStatement.setString(position + 1, m_propertyKeys[position]);
		}
		preparedStatement.setLong(position + 1, getConnectionId().getId());

		return preparedStatement;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.Closeable#close()
	 */
	public void close() {
		new CloseableResultSet(null, m_resultSet).close();
		m_preparedStatement = null;
		m_resultSet = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext() {
		// A row already fetched but not yet consumed by next is reported again, so repeated
		// hasNext calls do not advance the cursor.
		if (m_nextId != null) {
			return true;
		}
		if (m_preparedStatement == null) {
			try {
				m_preparedStatement = getPreparedStatement();
				m_resultSet = m_preparedStatement.executeQuery();
			} catch (SQLException e) {
				return false;
			}
		}
		if (m_resultSet == null) {
			return false;
		}
		try {
			if (m_resultSet.next()) {
				m_nextId = new DBObjectId(m_resultSet.getLong(1));
				m_nextObjectType = m_resultSet.getString(2);
				return true;
			} else {
				new CloseableResultSet(null, m_resultSet).close();
				return false;
			}
		} catch (SQLException e) {
			// After a read error, later calls return false through the null check above.
			m_resultSet = null;
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Iterator#next()
	 */
	public T next() {
		PersistableObject object = null;
		// Lets next be called without a preceding hasNext; the row is fetched here.
		if (m_nextId == null) {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
		}
		try {
			object = getPersistenceUtility().loadPersistableObject(m_nextId, m_nextObjectType);
		} catch (NoSuchObjectException e) {
			Assert.printStackTrace(e);
			throw new NoSuchElementException(e.getMessage());
		} catch (PersistenceException e) {
			Assert.printStackTrace(e);
			throw new NoSuchElementException(e.getMessage());
		}
		// Clearing the cached row makes the following hasNext move the cursor forward.
		m_nextId = null;
		m_nextObjectType = null;

		@SuppressWarnings("unchecked") T tmpObject = (T) object;
		return tmpObject;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Iterator#remove()
	 */
	public void remove() {
		/* -- Not supported -- */
	}

	/**
	 * @return the persistenceManager
	 */
	protected PersistenceManager getPersistenceManager() {
		return m_persistenceManager;
	}

	/**
	 * @param persistenceManager
	 *            the persistenceManager to set
	 */
	protected void setPersistenceManager(PersistenceManager persistenceManager) {
		m_persistenceManager = persistenceManager;
	}

	/**
	 * @return the connectionId
	 */
	protected DBObjectId getConnectionId() {
		return m_connectionId;
	}

	/**
	 * @param connectionId
	 *            the connectionId to set
	 */
	protected void setConnectionId(DBObjectId connectionId) {
		m_connectionId = connectionId;
	}

	/**
	 * @return the persistenceUtility
	 */
	protected PersistenceUtility getPersistenceUtility() {
		return m_persistenceUtility;
	}

	/**
	 * @param persistenceUtility
	 *            the persistenceUtility to set
	 */
	protected void setPersistenceUtility(PersistenceUtility persistenceUtility) {
		m_persistenceUtility = persistenceUtility;
	}

}
