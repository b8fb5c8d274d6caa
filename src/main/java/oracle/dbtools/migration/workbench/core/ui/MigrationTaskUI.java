/*
 * Builds a Swing panel that shows a background task's progress: a name label with the task icon, a
 * read-only event table whose columns a subclass supplies, a progress bar, an elapsed-time message
 * line, an auto-close check box and an optional extra panel from a subclass. The constructor
 * stores the task descriptor, lays out the components in initGUI and then copies the descriptor's
 * state into them with setState. The three task event callbacks post setState to the Swing event
 * thread with invokeLater. Each refresh re-reads the whole descriptor instead of applying only
 * what the event changed. The dialog host asks canCloseDialog, which reports the check box.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;
import oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI;

public abstract class MigrationTaskUI implements IModalTaskUI {
	
	/**
	 * Base size of the root panel, 400 by 200; the event area takes the full width and 125 pixels
	 * of the height, and a bottom panel's preferred height is added on top of the 200.
	 */
	private static final Dimension PANEL_DIMENSION = new Dimension(400, 200);
	
	/**
	 * Root component that getPanel returns; the BoxLayout set in the constructor is replaced by a
	 * GridBagLayout in initGUI before anything is added.
	 */
	private JPanel _taskUI = new JPanel();

	protected JLabel nameLabel;

	protected JLabel messageLabel;

	protected JProgressBar progressBar;

	/**
	 * Last status passed to setStatus, which setState calls on every refresh; getStatus only
	 * reports it.
	 */
	private IRaptorTaskStatus _status;
	/** The JTable. */
	protected JTable _jTable;
	/**
	 * Created unchecked in initGUI; its state is what canCloseDialog returns.
	 */
	private JCheckBox _chkAutoExit;

	private RaptorTaskDescriptor _taskDesc;

	/** The model used by JTable. */
	protected DefaultTableModel _jTableModel;

	public MigrationTaskUI(RaptorTaskDescriptor desc) {
		_taskUI.setLayout(new BoxLayout(_taskUI,BoxLayout.Y_AXIS));
        _taskDesc=desc;
		// initGUI must run before setState, because setState writes to the labels and the progress
		// bar that initGUI creates. Both run inside this constructor, so subclass overrides of
		// getColumnNames, getTopTable and getBottomPanel run before the subclass's own field
		// initializers.
		initGUI();
		setState(desc);
	}
	
	public static void main(String[] args) {
		JFrame test= new JFrame("Test");
		// Stand-alone demo: an anonymous subclass with two columns, shown in a frame of the base
		// panel size.
		MigrationTaskUI ui=new MigrationTaskUI(new RaptorTaskDescriptor("Task")) {
			
			@Override
			public String getEventString(Object object) {
				return ""+object;
			}

			@Override
			public String[] getColumnNames() {
				return new String[]{"col1","col2"};
			}

		};
		test.add(ui.getPanel());
		test.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		test.setSize(PANEL_DIMENSION);
		test.setVisible(true);
	}

	/**
	 * Turns an event payload into display text; this class never calls it, so how it is used is up
	 * to subclasses.
	 */
	public abstract String getEventString(Object eventData);
	
	private JPanel getTopPanel() {
		JPanel panel=new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setPreferredSize(new Dimension(PANEL_DIMENSION.width,125));	
		// Start off with a JScrollPane with a JViewPort
		JScrollPane scrollPane = new JScrollPane();
		panel.add(scrollPane,BorderLayout.CENTER);
		// give it scrollbars
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The vertical bar is always shown, so the viewport width stays the same when rows start
		// to overflow.
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// Goes through the overridable getTopTable, which also assigns _jTableModel.
		_jTable=getTopTable();
		scrollPane.setViewportView(_jTable);
		return panel;
	}

	/**
	 * 
	 * Note: any subclass that override this method must 
	 * call this method super.getTopTable() in order to 
	 * initialize the _jTableModel correctly.
	 * 
	 * @return the table showing the task events
	 */
	protected JTable getTopTable() {
		String[] columnHeader=getColumnNames();
		// Starts with zero rows and one column per name from getColumnNames, so any rows must be
		// added through _jTableModel. Every cell reports itself as not editable, so the table is
		// display only.
		_jTableModel = new DefaultTableModel((Object [][])null, columnHeader)
		{
			/* (non-Javadoc)
			 * @see javax.swing.table.DefaultTableModel#isCellEditable(int, int)
			 */
			public boolean isCellEditable(int nRow, int nCol)
			{
				return false;
			}
		};
		return new JTable(_jTableModel);
	}
	
	/**
	 * 
	 * Returns columns names. To be implemented by subclass 
	 * 
	 * @return the column names of the table
	 */
	public abstract String[] getColumnNames();
	
	protected void setState(RaptorTaskDescriptor desc) {
		nameLabel.setText(desc.getName());
		// The bar paints the descriptor message as its text instead of a percentage.
		progressBar.setStringPainted(true);
		progressBar.setString(desc.getMessage());
		nameLabel.setIcon(desc.getIcon());
		
		// For a task without measurable progress, the bar's value reflects the status. It animates
		// while the task is NEW or RUNNABLE, is half full when PAUSED, and is full for any other
		// status.
		if (desc.isInDeterminate()) {
			if (desc.getStatus().equals(IRaptorTaskStatus.RUNNABLE) || desc.getStatus().equals(IRaptorTaskStatus.NEW)) {
				progressBar.setIndeterminate(true);
			} else if (desc.getStatus().equals(IRaptorTaskStatus.PAUSED)) {
				progressBar.setIndeterminate(false);
				progressBar.setValue(50);
			} else {
				progressBar.setIndeterminate(false);
				progressBar.setValue(100);
			}
		} else {
			// A determinate task's progress is applied directly; the bar's model clamps it into
			// the 0..100 range set in initGUI.
			progressBar.setValue(desc.getProgress());
		}
		setStatus(desc.getStatus());
        // Elapsed milliseconds are split into hours, minutes and seconds by integer division,
        // without zero padding. For example, 3,725,000 ms gives 3725 s, then 1 hour leaving 125 s,
        // then 2 minutes leaving 5 s, shown as 1:2:5 followed by the message.
        long time=desc.getElapsedTime()/1000;
        int hours=(int)(time/(60*60));
        time=time-(hours*60*60);
        int min=(int)(time/(60));
        time=time-(min*60);
        int sec=(int)(time);
        messageLabel.setText(hours+":"+min+":"+sec+" - "+desc.getMessage());
	}
	
	protected void initGUI() {
		_taskUI.setBorder(BorderFactory.createEmptyBorder());
		_taskUI.setLayout(new GridBagLayout());
		_taskUI.setOpaque(true);
		_taskUI.setBackground(Color.WHITE);
		/**************** Name *****************/
		nameLabel = new JLabel();

		_taskUI.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		/**************** View *****************/
		JPanel panelComponent = getTopPanel();
		// Row 1: the event table takes a vertical weight of 1.0, so it shares any extra height
		// only with a bottom panel, if one exists.
		_taskUI.add(panelComponent, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	
		/**************** Progress *****************/
		JPanel panel = new JPanel(new BorderLayout());
		
		// The 0..100 range matches the 50 and 100 that setState uses for indeterminate tasks.
		progressBar = new JProgressBar(0, 100);
		panel.add(progressBar,BorderLayout.CENTER);

		JPanel panel2=new JPanel();
		panel2.setLayout(new BoxLayout(panel2,BoxLayout.Y_AXIS));
		messageLabel = new JLabel();
		panel2.add(messageLabel);
		
		// Starts unchecked, so canCloseDialog returns false until the user ticks it.
		_chkAutoExit=new JCheckBox(
			MigrationAddinArb.getString("MigrationProgressBar_AUTOCLOSE_LABEL"));
		panel2.add(_chkAutoExit);
		
		panel.add(panel2,BorderLayout.SOUTH);
		
		_taskUI.add(panel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// With no extra panel the root keeps the base preferred size. Otherwise the panel goes in
		// row 3 and the preferred height grows by its preferred height; a 100-pixel panel, for
		// example, gives 400 by 300.
		JPanel bottomPanel=getBottomPanel();
		if(bottomPanel!=null) {
			_taskUI.add(bottomPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			Dimension prefSize=new Dimension(PANEL_DIMENSION.width,PANEL_DIMENSION.height+bottomPanel.getPreferredSize().height);
			_taskUI.setPreferredSize(prefSize);
		} else {
			_taskUI.setPreferredSize(PANEL_DIMENSION);
		}
	}

	/**
	 * Hook for subclasses; returning null leaves the layout at three rows.
	 */
	protected JPanel getBottomPanel() {
		return null;
	}

	/**
	 * 
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#canCloseDialog()
	 */
	@Override
	public boolean canCloseDialog() {
		return _chkAutoExit.isSelected();
	}


	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#getMessage()
	 */
	@Override
	public String getMessage() {
		// After setState this text carries the elapsed-time prefix, such as 1:2:5 - message, while
		// setMessage stores its text as given.
		return messageLabel.getText();
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#getName()
	 */
	@Override
	public String getName() {
		return nameLabel.getText();
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#getStatus()
	 */
	@Override
	public IRaptorTaskStatus getStatus() {
		return _status;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#makeProgress(int)
	 */
	@Override
	public void makeProgress(int progress) {
        // Adds a delta to the current value; the model clamps the sum into 0..100, so a task that
        // overshoots stays at full.
        progressBar.setValue(progressBar.getValue()+progress);
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#setMessage(java.lang.String)
	 */
	@Override
	public void setMessage(String msg) {
        messageLabel.setText(msg);
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#setName(java.lang.String)
	 */
	@Override
	public void setName(String name) {
		nameLabel.setText(name);
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#setProgress(int)
	 */
	@Override
	public void setProgress(int progress) {
        progressBar.setValue(progress);
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#setStatus(oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus)
	 */
	@Override
	public void setStatus(IRaptorTaskStatus status) {
		this._status=status;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener#messageChanged(oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent)
	 */
	@Override
	public void messageChanged(final RaptorTaskEvent event) {
		// The refresh is posted with invokeLater so that the Swing components are touched only on
		// the event thread; it rebuilds every component from the event's descriptor.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setState(event.getTaskDescriptor());
			}
		});
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener#progressChanged(oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent)
	 */
	@Override
	public void progressChanged(final RaptorTaskEvent event) {
		// Same full refresh as messageChanged.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setState(event.getTaskDescriptor());
			}
		});
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener#stateChanged(oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent)
	 */
	@Override
	public void stateChanged(final RaptorTaskEvent event) {
		// Same full refresh as messageChanged.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setState(event.getTaskDescriptor());
			}
		});
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#addListener(oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener)
	 */
	@Override
	public void addListener(IRaptorTaskUIListener listener) {
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#getPanel()
	 */
	@Override
	public Component getPanel() {
		// Returns the same panel on every call; it is built once in the constructor.
		return _taskUI;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#removeListener(oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener)
	 */
	@Override
	public void removeListener(IRaptorTaskUIListener listener) {
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#setCancellable(boolean)
	 */
	@Override
	public void setCancellable(boolean cancellable) {
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#setPausable(boolean)
	 */
	@Override
	public void setPausable(boolean pausable) {
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#cancelClicked(oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor)
	 */
	@Override
	public void cancelClicked(RaptorTaskDescriptor task) {
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#pauseClicked(oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor)
	 */
	@Override
	public void pauseClicked(RaptorTaskDescriptor task) {
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#taskClicked(oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor)
	 */
	@Override
	public void taskClicked(RaptorTaskDescriptor task) {
	}

	/**
	 * 
	 * @see oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI#getTaskDescriptor()
	 */
	@Override
	public RaptorTaskDescriptor getTaskDescriptor() {
		// The descriptor given to the constructor; descriptors carried by later events are
		// displayed but not stored here.
		return _taskDesc;
	}

}
