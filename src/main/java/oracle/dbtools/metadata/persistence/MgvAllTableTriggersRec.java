/*
 * Extends the table record with a trigger's id and name, read from TRIGGER_ID and TRIGGER_NAME
 * after every table, schema, catalog, connection and project column of the same row. A NULL in
 * either column gives a null field.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MgvAllTableTriggersRec extends MgvAllTablesRec {
	public MgvAllTableTriggersRec(
			final ResultSet resultSet) throws SQLException {
		super(resultSet);

		// Each wasNull check must follow the read it tests, with no other column read in between.
		final long triggerId = resultSet.getLong("TRIGGER_ID");
		
		if (resultSet.wasNull()) {
			setTriggerId(null);
		} else {
			setTriggerId(new DBObjectId(triggerId));
		}
		
		final String triggerName = resultSet.getString("TRIGGER_NAME");
		
		if (resultSet.wasNull()) {
			setTriggerName(null);
		} else {
			setTriggerName(triggerName);
		}
	}
	protected void setTriggerId(DBObjectId m_triggerId) {
		this.m_triggerId = m_triggerId;
	}
	protected void setTriggerName(String m_triggerName) {
		this.m_triggerName = m_triggerName;
	}

	private DBObjectId m_triggerId;

	public DBObjectId getTriggerId() {
		return m_triggerId;
	}

	private String m_triggerName;

	public String getTriggerName() {
		return m_triggerName;
	}
}
