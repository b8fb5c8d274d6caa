/*
 * Task panel that receives conversion events, shows each one as the task message and counts how
 * often each event text occurs in a two-column table. raiseEvent maps the numeric event id to a
 * localized description through getDescription and appends the event source when there is one. It
 * then updates the inherited table on the Swing event thread. getColumnNames supplies the table's
 * two headers.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.util.Vector;

import javax.swing.SwingUtilities;

import oracle.dbtools.migration.convert.ConvertEvent;
import oracle.dbtools.migration.convert.ConvertEventListener;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;

public class ConvertDailogTaskUI extends MigrationTaskUI implements ConvertEventListener{

	public ConvertDailogTaskUI(RaptorTaskDescriptor desc) {
		super(desc);
	}

	@Override
	public void raiseEvent(ConvertEvent event) {
		// Ids with no case in getDescription give an empty description, so the display is then
		// just a colon and the source, or empty.
		String strEventDes = getDescription(event.getEventId());

		String eventSource = event.getEventSource();
		String strDisplay;
		// A blank or whitespace-only source is left off. For example, id 5 with source EMP becomes
		// the IDENT_TRANSFORM_RESULT text followed by ":EMP", so each source gets its own table
		// row.
		if (eventSource != null && eventSource.trim().length() > 0) {
			strDisplay = strEventDes + ":" + eventSource;
		}
		else {
			strDisplay = strEventDes;
		}

		// The task message is updated for every event, including those kept out of the table
		// below.
		getTaskDescriptor().setMessage(strDisplay);

		// check to see if this should be displayed

		String strEvent = null;
		// Start convert, end convert and end copy model only change the message and are not
		// counted.
		switch (event.getEventId()) {
		case 19: // start convert
		case 20: // end convert
		case 2: // end copy model
			strEvent = null;
			break;
		default:
			strEvent = strDisplay;
		}

		if (strEvent != null) {
			final String finalStrEvent = strEvent;
			// Table changes are queued with invokeLater so they run on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					boolean found = false;

					// Rows are matched on column 0, ignoring case; the loop does not stop at a
					// match, so every matching row is incremented.
					for (int i = 0; i < _jTable.getRowCount(); i++) {
						if (finalStrEvent.equalsIgnoreCase(_jTable.getValueAt(i, 0).toString())) {
							String strVal = _jTable.getValueAt(i, 1).toString();
							// Counts are stored as strings, so the cell is parsed, incremented and
							// written back; a non-numeric cell throws NumberFormatException here.
							Integer iVal = new Integer(strVal);
							iVal = iVal + 1;
							_jTable.setValueAt(new Integer(iVal).toString(), i, 1);
							// Keeps the last row in view after each change.
							_jTable.scrollRectToVisible(_jTable.getCellRect(_jTableModel.getRowCount() - 1, 0, true));
							_jTableModel.fireTableDataChanged();
							found = true;
						}
					}
					// An event text not yet in the table starts a new row with the count "1".
					if (!found) {
						Vector rows = new Vector();
						rows.add(finalStrEvent);
						rows.add(new Integer(1).toString());
						_jTableModel.addRow(rows);
						_jTable.scrollRectToVisible(_jTable.getCellRect(_jTableModel.getRowCount() - 1, 0, true));
						_jTableModel.fireTableDataChanged();
					}

				}
			});
		}
	}

	@Override
	public String[] getColumnNames() {
		String[] columnNames = { MigrationAddinArb.getString("EVENT_TYPE"),
				MigrationAddinArb.getString("OCCURANCES") };
		return columnNames;
	}

	/**
	 * Maps event ids to resource-bundle texts; any id without a case returns the empty string.
	 */
	public String getDescription(int event) {
		String strDescription = "";
		switch (event) {
		case 5:
			strDescription = MigrationAddinArb.getString("IDENT_TRANSFORM_RESULT");
			break;

		case 15:
			strDescription = MigrationAddinArb.getString("DEFAULT_VALUE_TRANSLATION_WARNING");
			break;

		case 3:
			strDescription = MigrationAddinArb.getString("BEGIN_IDENTIFIER_TRANSFORM");
			break;

		case 4:
			strDescription = MigrationAddinArb.getString("END_IDENTIFIER_TRANSFORM");
			break;

		case 6:
			strDescription = MigrationAddinArb.getString("BEGIN_DATATYPE_TRANSFORM");
			break;

		case 7:
			strDescription = MigrationAddinArb.getString("END_DATATYPE_TRANSFORM");
			break;

		case 8:
			strDescription = MigrationAddinArb.getString("BEGIN_ROSETTA_TRANSLATE");
			break;

		case 9:
			strDescription = MigrationAddinArb.getString("END_ROSETTA_TRANSLATE");
			break;

		case 2:
			strDescription = MigrationAddinArb.getString("END_COPY_MODEL");
			break;

		case 19:
			strDescription = MigrationAddinArb.getString("START_CONVERT");
			break;

		case 20:
			strDescription = MigrationAddinArb.getString("END_CONVERT");
			break;

		case 1:
			strDescription = MigrationAddinArb.getString("BEGIN_COPY_MODEL");
			break;

		case 13:
			strDescription = MigrationAddinArb.getString("BEGIN_IDENTITY_COLUMN_TRANSFORM");
			break;

		case 14:
			strDescription = MigrationAddinArb.getString("END_IDENTITY_COLUMN_TRANSFORM");
			break;

		case 16:
			strDescription = MigrationAddinArb.getString("BEGIN_PLATFORM_TRANSFORM");
			break;

		case 17:
			strDescription = MigrationAddinArb.getString("END_PLATFORM_TRANSFORM");
			break;

		case 18:
			strDescription = MigrationAddinArb.getString("PLATFORM_TRANSFORM_FAILED");
			break;

		case 10:
			strDescription = MigrationAddinArb.getString("BEGIN_DEFAULT_TRANSLATE");
			break;

		case 11:
			strDescription = MigrationAddinArb.getString("DEFAULT_TRANSLATE_INFO");
			break;

		case 12:
			strDescription = MigrationAddinArb.getString("END_DEFAULT_TRANSLATE");
			break;

		case -1:
			strDescription = MigrationAddinArb.getString("REPOSITORY_CANCEL_MESSAGE");
			break;

		default:
			break;
		}
		return strDescription;
	}

	@Override
	public String getEventString(Object InValue) {
		String strEvent = null;

		if (InValue != null && InValue instanceof String) {
			strEvent = (String) InValue;
		}
		return strEvent;
	}

}
