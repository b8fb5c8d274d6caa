/*
 * Iterates the MdColumn objects of one table, ordered by COLUMN_ORDER.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class OrderedColumnsIterator extends PersistableObjectIterator {
	private static final String QUERY_COLUMNS_QUERY =
			"SELECT ID FROM MD_COLUMNS WHERE TABLE_ID_FK = ? ORDER BY COLUMN_ORDER";

	@Override
	protected PreparedStatement getPreparedStatement() throws SQLException {
		// This fetches the statement and binds the stored table id on every call, so a later
		// setTableId takes effect on the next call.
		PreparedStatement ps =
				getPersistenceManager().getPreparedStatement(QUERY_COLUMNS_QUERY);
		ps.setLong(1, getTableId().getId());

		return ps;
	}

	public OrderedColumnsIterator(PersistenceManager manager, DBObjectId tableId) {
		super(MdColumn.class, manager);
		setTableId(tableId);
	}

	protected DBObjectId getTableId() {
		return m_tableId;
	}

	protected void setTableId(DBObjectId tableId) {
		m_tableId = tableId;
	}

	private DBObjectId m_tableId;
}
