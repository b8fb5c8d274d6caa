/*
 * Streams records built from rows of a query bound to one object id. The constructor runs the
 * statement and finds the record class's ResultSet constructor. hasNext then moves the cursor and
 * builds one record ahead, which next returns and clears.
 */
package oracle.dbtools.metadata.persistence;

import java.lang.reflect.Constructor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.NoSuchElementException;

public class MgvIterator implements CloseableIterator {

	@Override
	public void close() {
		if (m_crs != null) {
			m_crs.close();
		}
	}

	public MgvIterator(
			Class recordClass,
			String sql,
			DBObjectId id,
			PersistenceManager manager)
			throws PersistenceException {
		Class[] parameterTypes = {ResultSet.class};

		try {
			// The record class needs a public constructor taking a ResultSet, or construction
			// fails with PersistenceException.
			m_recordConstructor = recordClass.getConstructor(parameterTypes);
		} catch (NoSuchMethodException e) {
			throw new PersistenceException(e);
		}

		try {
			PreparedStatement statement = manager.getPreparedStatement(sql);
			statement.setLong(1, id.getId());

			ResultSet rs = statement.executeQuery();

			m_crs = new CloseableResultSet(null, rs);
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	private CloseableResultSet m_crs;
	private Constructor m_recordConstructor;

	@Override
	public boolean hasNext() {
		// A record fetched but not yet returned stops repeated calls from skipping rows.
		if (m_nextRecord != null) {
			return true;
		}

		if (m_crs == null) {
			return false;
		}

		ResultSet resultSet = m_crs.getResultSet();

		if (resultSet == null) {
			return false;
		}

		try {
			if (! resultSet.next()) {
				// Once the rows run out the cursor is dropped, so later calls return false at the
				// null check.
				m_crs.close();
				m_crs = null;
				return false;
			}

			Object[] initargs = {resultSet};

			try {
				m_nextRecord = (MgvAllProjectsRec) m_recordConstructor.newInstance(initargs);

				return true;
			} catch (Exception e) {
				// hasNext cannot throw checked exceptions, so a failed row closes the cursor and
				// is rethrown unchecked.
				m_crs.close();
				m_crs = null;
				throw new IllegalStateException(e);
			}
		} catch (SQLException e) {
			m_crs.close();
			m_crs = null;
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Object next() {
		if (m_nextRecord != null || hasNext()) {
			Object record = m_nextRecord;
			// Clearing the slot lets the next hasNext move to a new row.
			m_nextRecord = null;
			return record;
		} else {
			throw new NoSuchElementException();
		}
	}

	@Override
	public void remove() {
		// removal is not supported; does nothing
	}
	private MgvAllProjectsRec m_nextRecord;
}
