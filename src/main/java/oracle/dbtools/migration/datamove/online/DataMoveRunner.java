/*
 * Runs a data move worker inside the common migration progress dialog and reports the outcome as a
 * Boolean. The constructor registers a DataMoveGui as a listener on the worker, and the dialog
 * shows that GUI's current-activity panel on top and its completed-activity panel below. doWork
 * hands control to the worker, and any exception becomes a logged warning and a FALSE result
 * instead of propagating.
 */
package oracle.dbtools.migration.datamove.online;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.ui.AbstractCommonMigrationProgressRunnable;

/**
 * Class responsible to do DataMove operation
 */

public class DataMoveRunner extends AbstractCommonMigrationProgressRunnable {

	private DataMoveWorker m_dataMoveWorker = null;
	private DataMoveGui m_dmGui;

	public DataMoveRunner(DataMoveWorker dmw) {
		m_dataMoveWorker = dmw;
		m_dmGui = new DataMoveGui();
		// The listener is registered here, before doWork can run, so the GUI panels receive every
		// event the worker raises.
		m_dataMoveWorker.addListener(m_dmGui);
		this.setTitle(MigrationAddinArb.getString(171));
		this.setMessage(MigrationAddinArb.getString(172));
	}

	@Override
	public Object doWork() throws Exception {
		try {
			m_dataMoveWorker.doWork();
			return Boolean.TRUE;
		} catch (Exception e) {
			// The log message is the exception's first stack frame, and the full exception is
			// attached for detail.
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			return Boolean.FALSE;
		}
	}

	@Override
	protected void finish(Object result) {
		super.finish(result);
	}

	/**
	 * Updates status in the above panel; nothing to do here.
	 */
	@Override
	public void updateAbovePanel(Object evt) {

	}

	/**
	 * Returns an empty string for any event.
	 */

	@Override
	public String getEventString(Object evt) {
		return "";
	}

	@Override
	public int getPanelWidth() {
		return 500;

	}

	@Override
	public JPanel getTopPanel() {
		return m_dmGui.getCurrentActivityPanel();
	}

	@Override
	public JPanel getDownPanel() {
		return m_dmGui.getCompletedActivityPanel();
	}

	@Override
	public String[] getColumnNames() {
		return null;
	}

	@Override
	public void setTableCellRenderer() {

	}

	@Override
	public void setToolTip() {

	}

}
