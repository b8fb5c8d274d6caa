/*
 * Builds a Swing panel that shows a background task's name and icon, a top panel, a progress bar
 * with elapsed time and message, an auto-close checkbox, and an optional bottom panel that
 * subclasses may supply. The constructor calls initGUI before setState because setState writes to
 * the labels and the bar that initGUI creates. Message, progress and state events each queue a
 * call to setState on the Swing event thread, which rereads the whole task descriptor. Exceptions
 * thrown there are logged as warnings and not rethrown.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;
import oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI;

/**
 * A GUI component that visually shows the state of a Task in progress. 
 * Progress and elapsed time are shown on a progress bar and a status
 * message below it, the task name in the label at the top.
 */
public class FullMigrateTaskUI implements IModalTaskUI {

	/**
	 * Base preferred size. When a bottom panel exists, its preferred height is added to this
	 * height.
	 */
	private final static Dimension PANEL_DIMENSION = new Dimension(430, 400);
	private JPanel _taskUI = new JPanel();

	protected JLabel nameLabel;
	protected JLabel messageLabel;
	protected JProgressBar progressBar;
	/**
	 * Set only through setStatus, which setState calls on each refresh, so it holds the status
	 * from the latest update.
	 */
	private IRaptorTaskStatus _status;
	protected JTable _jTable;
	private JCheckBox _chkAutoExit;
	private RaptorTaskDescriptor _taskDesc;
	protected DefaultTableModel _jTableModel;

	public FullMigrateTaskUI(RaptorTaskDescriptor tsk) {
		// initGUI replaces this layout with a GridBagLayout.
		_taskUI.setLayout(new BoxLayout(_taskUI, BoxLayout.Y_AXIS));
		_taskDesc = tsk;
		initGUI();
		setState(tsk);
	}

	public String getEventString(Object event) {
		return "";
	}

	/**
	 * Builds a read-only table whose headers come from getColumnNames. It also stores the new
	 * model in _jTableModel so rows can be added through that field.
	 */
	protected JTable getTopTable() {
		final String[] columnsName = getColumnNames();

		// A null data array with these headers gives a model with zero rows.
		_jTableModel = new DefaultTableModel((Object[][]) null, columnsName) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		return new JTable(_jTableModel);
	}

	/**
	 * The default gives two blank headers. Subclasses can override this to name the columns.
	 */
	public String[] getColumnNames() {
		return new String[] { "", "" };
	}

	protected void setState(RaptorTaskDescriptor tsk) {
		nameLabel.setText(tsk.getName());
		progressBar.setStringPainted(true);
		progressBar.setString(tsk.getMessage());
		nameLabel.setIcon(tsk.getIcon());
		// progressBar
		if (tsk.isInDeterminate()) {
			if (tsk.getStatus().equals(IRaptorTaskStatus.RUNNABLE) || tsk.getStatus().equals(IRaptorTaskStatus.NEW)) {
				progressBar.setIndeterminate(true);
			} else if (tsk.getStatus().equals(IRaptorTaskStatus.PAUSED)) {
				progressBar.setIndeterminate(false);
				progressBar.setValue(50);
			} else {
				progressBar.setIndeterminate(false);
				progressBar.setValue(100);
			}
		} else {
			// A determinate task's progress is used as is against the bar's 0 to 100 range.
			progressBar.setValue(tsk.getProgress());
		}
		setStatus(tsk.getStatus());

		// elapsed time
		long tt  = tsk.getElapsedTime()/1000;
		// Elapsed milliseconds become h:m:s without zero padding. For example, 3725000 ms gives
		// tt=3725, hrs=1, then tt=125, mins=2, then tt=5, so the text is "1:2:5".
		int hrs = (int)(tt/3600);
		tt -= hrs*60*60;
		int mins = (int)(tt/60);
		tt -= mins*60;
		String str = hrs+":"+mins+":"+tt;
		messageLabel.setText(str + " - " + tsk.getMessage());
	}

	protected void initGUI() {
		_taskUI.setBorder(BorderFactory.createEmptyBorder());
		_taskUI.setLayout(new GridBagLayout());
		_taskUI.setOpaque(true);
		_taskUI.setBackground(Color.WHITE);

		// add name text
		nameLabel = new JLabel();
		// Rows 0 to 3 hold the name, top panel, progress area and optional bottom panel in order.
		_taskUI.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// Here we add the top table panel
		FullMigrationTopPanel topPanel = new FullMigrationTopPanel();
		
		// A weighty of 1.0 lets the top panel take the extra vertical space, while the name and
		// progress rows keep their preferred heights.
		_taskUI.add(topPanel	, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		

		// add the progress bar and the status message
		JPanel progressPanel = new JPanel(new BorderLayout());
		progressBar = new JProgressBar(0, 100);
		progressPanel.add(progressBar, BorderLayout.CENTER);
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.Y_AXIS));
		messageLabel = new JLabel();
		statusPanel.add(messageLabel);

		// add "close automatically" checkBox
		_chkAutoExit = new JCheckBox(MigrationAddinArb.getString("MigrationProgressBar_AUTOCLOSE_LABEL"));
		statusPanel.add(_chkAutoExit);

		progressPanel.add(statusPanel, BorderLayout.SOUTH);

		_taskUI.add(progressPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		JPanel bottomPanel = getBottomPanel();
		if (bottomPanel != null) {
			_taskUI.add(bottomPanel , new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			// For example, a bottom panel that prefers a height of 120 makes the whole panel 430
			// by 520.
			Dimension d = new Dimension(PANEL_DIMENSION.width, PANEL_DIMENSION.height+ bottomPanel.getPreferredSize().height); 
			_taskUI.setPreferredSize(d);
		} else {
			_taskUI.setPreferredSize(PANEL_DIMENSION);
		}
	}

	protected JPanel getBottomPanel() {
		return null;
	}

	public String getMessage() {
		return messageLabel.getText();
	}

	public String getName() {
		return nameLabel.getText();
	}

	public IRaptorTaskStatus getStatus() {
		return _status;
	}

	/**
	 * Adds to the bar's current value rather than setting an absolute value.
	 */
	public void makeProgress(int amount) {
		progressBar.setValue(progressBar.getValue() + amount);
	}

	public void setMessage(String message) {
		messageLabel.setText(message);
	}

	public void setName(String name) {
		nameLabel.setText(name);
	}

	public void setProgress(int progress) {
		progressBar.setValue(progress);
	}

	public void setStatus(IRaptorTaskStatus status) {
		_status = status;
	}

	public void messageChanged(final RaptorTaskEvent rse) {
		// Swing components must be updated on the event dispatch thread, so the refresh is queued
		// there. The logged message is the top stack frame of the exception.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					setState(rse.getTaskDescriptor());
				} catch (Exception e) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}

			}
		});
	}

	public void addListener(IRaptorTaskUIListener listener) {
	}

	public Component getPanel() {
		return _taskUI;
	}

	public void removeListener(IRaptorTaskUIListener listener) {
	}

	public void setCancellable(boolean cancellaable) {
	}

	public void setPausable(boolean pausable) {
	}

	public void cancelClicked(RaptorTaskDescriptor rtd) {
	}

	public void pauseClicked(RaptorTaskDescriptor rtd) {
	}

	public void taskClicked(RaptorTaskDescriptor rtd) {
		// do nothing
	}

	/**
	 * Returns true only when the user has ticked the auto-close box.
	 */
	public boolean canCloseDialog() {
		return _chkAutoExit.isSelected();

	}

	public RaptorTaskDescriptor getTaskDescriptor() {
		return _taskDesc;
	}

	public void progressChanged(final RaptorTaskEvent rse) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					setState(rse.getTaskDescriptor());
				} catch (Exception e) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}

			}
		});
	}

	public void stateChanged(final RaptorTaskEvent rse) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					setState(rse.getTaskDescriptor());
				} catch (Exception e) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}

			}
		});
	}

}
