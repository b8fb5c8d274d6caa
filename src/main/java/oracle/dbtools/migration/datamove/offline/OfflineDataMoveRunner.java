/*
 * Shows the progress of an offline data move as a three-column table plus a progress message. The
 * constructor registers this runner as a listener on the worker, so events raised while doWork
 * runs the worker arrive at raiseEvent. Each event id picks a row label and a per-kind counter,
 * and createOrUpdateRow either overwrites the matching rows or appends a new one.
 */
package oracle.dbtools.migration.datamove.offline;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.datamove.online.DataMoveEvent;
import oracle.dbtools.migration.datamove.online.DataMoveListener;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.ui.AbstractCommonMigrationProgressRunnable;

public class OfflineDataMoveRunner extends
		AbstractCommonMigrationProgressRunnable implements DataMoveListener {

	private OfflineDataMoveWorker m_offlineDataMoveWorker;
	private static String[] s_header = { "Object", "Type", "Count" };
	/**
	 * Per-kind event counters, post-incremented in raiseEvent, so createOrUpdateRow receives the
	 * count from before the current event.
	 */
	private int count = 0, sqlcount = 0, scriptcount = 0;

	/**
	 * Constructor for this class
	 * 
	 * @param dmw
	 *            OfflineDataMoveWorker class
	 */
	public OfflineDataMoveRunner(OfflineDataMoveWorker dmw) {
		m_offlineDataMoveWorker = dmw;
		// Subscribing here, before doWork is called, means no event the worker raises during the
		// run is missed.
		m_offlineDataMoveWorker.addListener(this);
		setTitle(MigrationAddinArb.getString("DATAMOVERUNNER_TITLE"));
		setMessage(MigrationAddinArb.getString("DATAMOVERUNNER_INITIAL_MESSAGE"));
		this._jTableModel.setColumnIdentifiers(s_header);
		setupTable();

	}

	private void setupTable() {
		// Seeds one row per event kind, with the numeric event id in the Type column and "0" in
		// the last column.
		Object[] third_party_row = { "", 1, "0" };
		Object[] sql_loader_row = { "", 2, "0" };
		Object[] script_row = { "", 3, "0" };
		this._jTableModel.addRow(third_party_row);
		this._jTableModel.addRow(sql_loader_row);
		this._jTableModel.addRow(script_row);

		this._jTableModel.fireTableDataChanged();
	}

	@Override
	public String[] getColumnNames() {
		return s_header;
	}

	@Override
	public String getEventString(Object event) {
		DataMoveEvent de = (DataMoveEvent) event;
		if (de == null) {
			return null;
		}
		return MessageFormat.format(Messages
				.getString("OfflineDataMoveRunner.9"),
				new Object[] { de.getSource() });
	}

	@Override
	public void setTableCellRenderer() {
	}

	@Override
	protected Object doWork() throws Exception {
		try {
			// Any exception is logged at WARNING with the first stack frame as its message, and
			// becomes a FALSE result instead of propagating.
			m_offlineDataMoveWorker.doWork();
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
					e.getStackTrace()[0].toString(), e);
			return Boolean.FALSE;
		}
		return Boolean.TRUE;

	}

	@Override
	public void raiseEvent(DataMoveEvent dme) {
		String obj;
		obj = (String) dme.getSupplementaryData();
		switch (dme.getEventId()) {
		// Add events that the OfflineDataMoveWorker might raise
		case OfflineDataMoveEvent.THIRD_PARTY_FILE:
			createOrUpdateRow(dme.getSource().toString(),
					Messages.getString("OfflineDataMoveRunner.10"), count++, obj);
			break;
		case OfflineDataMoveEvent.SQL_LOADER_FILE:
			createOrUpdateRow(dme.getSource().toString(),
					Messages.getString("OfflineDataMoveRunner.11"), sqlcount++,
					obj);
			break;
		case OfflineDataMoveEvent.SCRIPT_FILE:
			createOrUpdateRow(dme.getSource().toString(),
					Messages.getString("OfflineDataMoveRunner.12"),
					scriptcount++, obj);
			break;
		default:
			break;
		}
		// The progress text ends with the third-party counter; after the first THIRD_PARTY_FILE
		// event, count has gone from 0 to 1, so the text ends in 1.
		this._jTableModel.fireTableDataChanged();
		// Call update progress to let users know what is being executed
		updateProgress(1, null,
				Messages.getString("OfflineDataMoveRunner.13") + count);
	}

	private void createOrUpdateRow(String objectName, String objectType,
			int count, String data) {
		boolean create = true;
		Object[] rowData = { objectName, objectType, data };

		// Every row whose Type column, as a string, equals objectType is overwritten with name,
		// type and data; a new row is appended only when none matched.
		for (int i = 0; i < _jTableModel.getRowCount(); i++) {
			if (_jTableModel.getValueAt(i, 1) != null
					&& _jTableModel.getValueAt(i, 1).toString()
							.equals(objectType)) {
				create = false;
				for (int j = 0; j < rowData.length; j++) {
					_jTableModel.setValueAt(rowData[j], i, j);
				}
			}
		}

		if (create)
			_jTableModel.addRow(rowData);
		_jTableModel.fireTableDataChanged();
	}

	@Override
	public void setToolTip() {
	}

}
