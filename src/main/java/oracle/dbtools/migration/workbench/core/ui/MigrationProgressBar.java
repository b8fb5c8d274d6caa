/*
 * Shows a progress dialog while a wrapped task runs on its own thread, and gives that task methods
 * to report progress, check for cancellation and wait for completion. start builds the status
 * panel and creates the dialog over the nearest ancestor dialog or frame. It starts the worker
 * thread only once the window has opened, and marks the work done and disposes the dialog once
 * runDialog returns. The worker runs the task, then on the event thread disables Cancel, enables
 * Dismiss and fills the bar. setDoneStatus releases callers blocked in waitUntilDone and fires a
 * one-shot timer that hides the dialog and tears down both timers.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.ide.dialogs.DialogUtil;
import oracle.ide.util.ModelUtil;

/**
 * <p>
 * The MigrationProgressBar opens a modal dielog with JProgressBar inside that allows to monitor a background thread activity.
 * </p>
 * <p>
 * It is typical use case:
 * <p>
 * <ol>
 * <li> Initialize a progressbar class: <p><code>m_progressBar = new MigrationProgressBar(this, "Convert Instance", launcher, true);</code>
 * </li>
 * <li> Pass a runnable Launcher to a ProgressBar: <p><code>m_progressBar.setRunnable(launcher);</code>
 * </li>
 * <li> Pass a GUI to a ProgressBar: <p><code>m_progressBar.setGUI(messagePanel,customPanel.getPanel());</code>
 * </li>
 * <li> Start the progress bar<p><code>m_progressBar.start();</code>
 * </li>
 * </ol>
 * <p>
 * The Launcher class should implement additional methods to update the GUI panels, e.g.:
 * <p>
 * <code>
 * public void updateBelowPanel(Object information) {
 *	m_panel.update(information);	
 * }
 * </code>
 */
public class MigrationProgressBar implements ActionListener, Runnable {
  /**
   * True gives an indeterminate bar; false gives a bar whose value updateProgress sets.
   */
  private boolean _useBusyBar;
  /**
   * Static so the static nested ProgressDialog can read it; each constructor resets it to 370 and
   * setGUI replaces it with the top panel's preferred width, so all instances share and overwrite
   * one value.
   */
  private static int s_topComponentWidth;
  private int m_topComponentHeight = 0;
  private int m_belowComponentHeight = 0;
  /**
   * Fixed section heights that setPreferredSizeOfPanel adds to the top and below panel heights.
   */
  private int m_progressBarPanelHeight = 25;
  private int m_buttonPanelHeight = 55;
  /**
   * Total panel height computed in start; static for the same reason as the width, since
   * ProgressDialog sizes itself from it.
   */
  private static int s_panelHeight;
  private String _dialogTitle;
  private Component _parent;
  private Runnable _runnable;
  private JEWTDialog _statusDialog;
  private Component _topComponent;
  private Component _belowComponent;
  private JProgressBar _progressBar;
  private JPanel _statusPanel;
  private JCheckBox _exitCheckBox;
  private JButton _dismissButton;
  private JButton _cancelButton;
  /**
   * Last percentage given to updateProgress; it is stored even for a busy bar, where the bar
   * itself ignores it.
   */
  private int _completionStatus;
  private boolean _userCancelled;
  private boolean _isDismissed;
  /**
   * The last non-null values given to updateProgress; start replays them into the task's panels.
   */
  private Object _aboveInformation;
  private Object _belowInformation;
  
  /**
   * One-shot timer started through end(); its handler nulls it after the first firing, so later
   * setDoneStatus calls start nothing.
   */
  private Timer _completionTimer;
  /**
   * Repeating timer whose ticks re-push the below information into the task's below panel.
   */
  private Timer _labelTimer;
  
  /**
   * Timestamps for sleepForUIToRepaint; a zero _lastPause means it has not been called yet.
   */
  private long _current = 0;
  private long _lastPause = 0;
  /**
   * Read and written under this object's monitor by waitUntilDone and setDoneStatus.
   */
  private boolean _done = false;
  private boolean _isExitClicked = false;
  
  /**
   * Creates a migration progress bar.
   * 
   * @param parent The parent component
   * @param title The title of progress bar dialog
   * @param runnable The Runnable instance which is executed on separate thread for the dialog                
   * @param useBusyBar <code>true</code> if there is infinite busybar, <code>false</code> - progress bar with the range of values
   */
  public MigrationProgressBar(Component parent, String title, Runnable runnable, boolean useBusyBar) {
    super();
    _parent = parent;
    _dialogTitle = title;
    _runnable = runnable;    
    _useBusyBar = useBusyBar;
    s_topComponentWidth = 370;
    s_panelHeight=0;
  }
  
  public void setRunnable(Runnable runnable) {
    _runnable = runnable;
  }
  
  /**
   * Call before start, which reads these components and the sizes captured here; a null top panel
   * keeps the current width.
   */
  public void setGUI(Component topPanel, Component belowPanel) {
    _belowComponent = belowPanel;
    _topComponent = topPanel;
    if(_topComponent != null) {
    	s_topComponentWidth = topPanel.getPreferredSize().width;
    	m_topComponentHeight=topPanel.getPreferredSize().height;
    }
    if(belowPanel!=null) 
    	m_belowComponentHeight=belowPanel.getPreferredSize().height;
  }
  
  public void start() {
    start(0,100);
  }
  
  public void start(int progressBarMin, int progressBarMax) {
	// The size is set before any child is added; it depends on the heights gathered by setGUI.
	_statusPanel = new JPanel(new FlowLayout());
	setPreferredSizeOfPanel(_statusPanel);
    if(_topComponent!=null) 
      _statusPanel.add(_topComponent);
    JPanel progressPanel = new JPanel(new FlowLayout());
    _statusPanel.add(progressPanel);
    progressPanel.setPreferredSize(new Dimension(s_topComponentWidth,m_progressBarPanelHeight));
    _progressBar = new JProgressBar(progressBarMin,progressBarMax);
    progressPanel.add(_progressBar);
    _progressBar.setPreferredSize(new Dimension(s_topComponentWidth, 15));
    if(_belowComponent!=null) 
      _statusPanel.add(_belowComponent);
    JPanel buttonPanels = new JPanel();
    GridBagLayout layoutThisLayout16 = new GridBagLayout();
    layoutThisLayout16.rowWeights = new double[] {0.1, 0.1};
    layoutThisLayout16.rowHeights = new int[] {7, 7};
    layoutThisLayout16.columnWeights = new double[] {0.1, 0.1, 0.1};
    layoutThisLayout16.columnWidths = new int[] {7, 7, 7};
    buttonPanels.setLayout(layoutThisLayout16);
    buttonPanels.setPreferredSize(new Dimension(s_topComponentWidth,m_buttonPanelHeight));

    _exitCheckBox = new JCheckBox();
    buttonPanels.add(_exitCheckBox, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    GridBagLayout _exitCheckBoxLayout = new GridBagLayout();
    _exitCheckBoxLayout.rowWeights = new double[] {0.1};
    _exitCheckBoxLayout.rowHeights = new int[] {7};
    _exitCheckBoxLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
    _exitCheckBoxLayout.columnWidths = new int[] {7, 7, 7, 7};
    _exitCheckBox.setLayout(_exitCheckBoxLayout);
    _exitCheckBox.setText(MigrationAddinArb.getString("MigrationProgressBar_AUTOCLOSE_LABEL"));

    _dismissButton = new JButton();
    BorderLayout _dismissButtonLayout = new BorderLayout();
    _dismissButton.setLayout(_dismissButtonLayout);
    _dismissButton.setEnabled(false);
    buttonPanels.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    buttonPanels.add(_dismissButton, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    _dismissButton.setText(MigrationAddinArb.getString("MigrationProgressBar_DISMISSBUTTON_LABEL"));

    _cancelButton = new JButton();
    buttonPanels.add(_cancelButton, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    _cancelButton.setText(MigrationAddinArb.getString("MigrationProgressBar_CANCELBUTTON_LABEL"));
    _statusPanel.add(buttonPanels);
    addListenersToButtons();

    // A determinate bar starts at 0; a busy bar shows indeterminate motion instead of a value.
    if (!_useBusyBar) {
    	_progressBar.setValue(0);
    }

    if (_useBusyBar) 
      _progressBar.setIndeterminate(true);
    else
      _progressBar.setIndeterminate(false);
    
    ((AbstractMigrationProgressRunnable)_runnable).updateAbovePanel(_aboveInformation);
    ((AbstractMigrationProgressRunnable)_runnable).updateBelowPanel(_belowInformation);

    // The task must be an AbstractMigrationProgressRunnable, since start casts it before this
    // point; both timers use a 1 ms delay and report to actionPerformed on the event thread.
    _labelTimer = new Timer(1,this);
    _labelTimer.setRepeats(true);

    _completionTimer = new Timer(1,this);
    _completionTimer.setRepeats(false);

    _userCancelled = false;

    // If the dialog cannot be built, the failure is logged and the null check below returns
    // without running the task.
    try {
     _statusDialog = ProgressDialog.createDialog(_parent,_dialogTitle,_topComponent,_belowComponent);
    }
    catch(Exception ex) {
      Logger.getLogger(getClass().getName()).log(Level.WARNING,ex.getStackTrace()[0].toString(),ex);
    }
    
    if(_statusDialog==null) {
      return;  
    }
   
    _statusDialog.add(_statusPanel);

    // The thread runs this object's run(), which wraps the task and then updates the buttons.
    final Thread runner = new Thread(this,"ProgressBarThread");
    runner.setPriority(Thread.NORM_PRIORITY);

     //
     // Wait for the Window.open() and run the task
     //
     _statusDialog.addWindowListener(new WindowAdapter() {
       // The listener removes itself after starting the thread, because a second start on the same
       // Thread would throw IllegalThreadStateException if the window opened again.
       public void windowOpened(WindowEvent event) {
         runner.start();
         event.getWindow().removeWindowListener(this);

       }});
     
     // A false result from runDialog is treated as a cancellation.
     if (_statusDialog.runDialog()) {
       _userCancelled = false;
     }
     else {
       _userCancelled = true;
     }

     // Dismiss or Cancel may already have called setDoneStatus; repeating it only restarts the
     // one-shot timer if that timer has not fired yet.
     setDoneStatus();
     
     // The Dismiss handler may already have disposed the dialog and nulled the field.
     if (_statusDialog != null) {
       _statusDialog.dispose();
       _statusDialog = null;
     }
   } 

   private void setPreferredSizeOfPanel(JPanel _statusPanel) {
	// For example, a 100-pixel top panel and no below panel give 100 + 25 + 0 + 55 = 180. The
	// width gets 20 extra with no top panel and 70 otherwise.
	s_panelHeight=m_topComponentHeight + m_progressBarPanelHeight + m_belowComponentHeight + m_buttonPanelHeight;
	if(_topComponent == null) {
		_statusPanel.setPreferredSize(new Dimension(s_topComponentWidth + 20,s_panelHeight));
	}	
	else if((_topComponent !=null) && (_belowComponent == null)) {
		_statusPanel.setPreferredSize(new Dimension(s_topComponentWidth + 70,s_panelHeight));
	}
	else {
		_statusPanel.setPreferredSize(new Dimension(s_topComponentWidth + 70,s_panelHeight));
	}
	
}

private void addListenersToButtons() {
    _dismissButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
    	// Dismiss is enabled only after the worker finishes; it records the dismissal, releases
    	// waiters and closes the dialog itself.
    	_isDismissed = true;  
        setDoneStatus();
        _statusDialog.dispose();
        _statusDialog = null;
        
      }
    });
    
    // Cancel flags the cancellation first, so updateProgress and run() see it, then releases
    // waiters and asks the task to stop.
    _cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
    	_userCancelled = true;
        setDoneStatus();
        ((AbstractMigrationProgressRunnable)_runnable).doCancel();
      }
    });
    
    _exitCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
    	// The flag flips on every click rather than reading the box, so it stays in step only
    	// while every selection change comes through a click.
    	_isExitClicked =!_isExitClicked;
      }
    });
  }
  
  
  /**
   * Update progress value for run() method of instance.
   * @param completionPercentage Pass completion percent for progress value
   * @param aboveInfo Information above the progress bar
   * @param belowInfo Information below the progeress bar
   */
  public void updateProgress(int completionPercentage,final Object aboveInfo,final Object belowInfo) {
    // Ignored after cancellation or before start has created the bar.
    if (_userCancelled) 
      return;
    if (_progressBar == null)
      return;
      
    _completionStatus = completionPercentage;
    if (!_useBusyBar) {
      // Swing components are touched only on the event thread, so calls from the worker post the
      // update instead.
      if (SwingUtilities.isEventDispatchThread())
        _progressBar.setValue(_completionStatus);
      else {
        SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          try {
            _progressBar.setValue(_completionStatus);
          } catch (Exception e) {}
          }});
      }
    }
    // Null arguments keep the earlier information; the panel update runs on the calling thread.
    if (aboveInfo != null) {
      _aboveInformation = aboveInfo;
      ((AbstractMigrationProgressRunnable)_runnable).updateAbovePanel(_aboveInformation);
    }
    if (belowInfo != null) {
      _belowInformation = belowInfo;
      ((AbstractMigrationProgressRunnable)_runnable).updateBelowPanel(_belowInformation);
    }
    // Keeps re-pushing the below information every tick until the completion timer stops it.
    _labelTimer.start();
  }

  public int getCompletionStatus() {
    return _completionStatus;
  }

  /**
   * Acts only after cancellation: it replays the stored above information, stores non-empty below
   * text, and lets the label timer push it.
   */
  public void updateProgress(String newAboveInformation,String newBelowInformation) {
    if(_userCancelled) {
      if (_aboveInformation != null) {
        ((AbstractMigrationProgressRunnable)_runnable).updateAbovePanel(_aboveInformation);
      }
      if (ModelUtil.hasLength(newBelowInformation)) {
        _belowInformation = newBelowInformation;
      }

      // The field is read once so the null check and the start use the same reference, even if the
      // completion timer nulls the field in between.
      Timer labelTimer = _labelTimer;
      if (labelTimer != null) {
        labelTimer.start();
      }
    }
  }

  /**
   * A cancelled check also marks the work done, releasing any thread in waitUntilDone.
   */
  public boolean hasUserCancelled () {
    if(_userCancelled)
        setDoneStatus();
    return _userCancelled;
  }

  /**
   * A worker calls this repeatedly. For example, the first call at t=0 only records the time, and
   * a call at t=1500 sleeps 100 ms and sets the mark to 1500. A call at t=1200 after that does not
   * sleep.
   */
  public void sleepForUIToRepaint() {
    if(_lastPause == 0) {
      _lastPause = System.currentTimeMillis();
      _current = _lastPause;
    } else {
      _current = System.currentTimeMillis();
      //-- If elapsed time is greater than 1000 milliseconds, then stop the process for
      //-- 100 milliseconds to allow the UI to update itself.
      if( (_current - _lastPause) > 1000) {
        try {
          Thread.sleep( 100);
        } catch(InterruptedException e) { /* Do nothing */ }
        _lastPause = _current;
      }
    }
  }
  
  /**
   * Blocks the calling thread until setDoneStatus() has been called.
   */
  public synchronized void waitUntilDone() {
    // The loop rechecks the flag after each wakeup, and interrupts are swallowed, so only
    // setDoneStatus can end the wait.
    while(!_done) {
      try {
        wait();
      } catch (InterruptedException e) {
        // Ignore exception
      }
    }
    notifyAll();
  }
  
  /**
   * Sets the flag and wakes waiters under the monitor before scheduling the dialog to hide.
   */
  public synchronized void setDoneStatus() {
    _done = true;
    notifyAll();
    end();
  }
  
  /**
   * Both timers share this handler and are told apart by event source.
   */
  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    if (source == _labelTimer) {
      if (_belowInformation != null) {
         ((AbstractMigrationProgressRunnable)_runnable).updateBelowPanel(_belowInformation);
      }
    } else if (source == _completionTimer) {
      // Hides rather than disposes; start or the Dismiss handler disposes it.
      if ( _statusDialog != null && _statusDialog.isVisible()) {
        _statusDialog.hide ();
      }

      if (_labelTimer != null) {
        _labelTimer.stop();
        _labelTimer.removeActionListener(this);
        _labelTimer = null;
      }

      // Nulling the field makes later end() calls no-ops.
      _completionTimer.stop();
      _completionTimer.removeActionListener(this);
      _completionTimer = null;
    }
  }
  
  @Override
  public void run() {
	    // A cancellation before the thread starts skips the task entirely.
	    if (_userCancelled)
	        return;
	      
	      // Blocks the worker thread until the task returns; the button and bar changes below
	      // happen only after that.
	      _runnable.run();
	      Runnable doRun = new Runnable() {
	        public void run() {
	          try {
	            //Disables buttons only after the thread is completed
	            _cancelButton.setEnabled(false);
	            _dismissButton.setEnabled(true);
	            _progressBar.setIndeterminate(false);
	            _progressBar.setValue(100);
	          } catch (Exception e) {}
	         }
	      };
	      
	      // Runs directly when already on the event thread, otherwise it is queued there.
	      if(SwingUtilities.isEventDispatchThread())
	        doRun.run();
	      else
	        SwingUtilities.invokeLater(doRun);
  }


  private void end() {
    if (_completionTimer != null) {
      _completionTimer.start();
    }
    
  }
  
  public JDialog getStatusDialog() {
    return _statusDialog;
  }
  
  /**
   * Static nested, so its sizing reads only the static width and height fields of the enclosing
   * class.
   */
  private static final class ProgressDialog extends JEWTDialog {
    private static final long serialVersionUID = 1L;

    static ProgressDialog createDialog(Component parent, String title, Component top, Component bottom) {
      ProgressDialog dlg = null;
      Dialog ancestorDlg = null;
      // A parent dialog takes precedence over a frame; with neither, null is returned and start
      // shows nothing.
      if ((ancestorDlg = DialogUtil.getAncestorDialog(parent)) != null) {
        dlg = new ProgressDialog(ancestorDlg, title, top, bottom);
      } else {
        Frame ancestorFrame = null;
        if ((ancestorFrame = DialogUtil.getAncestorFrame(parent)) != null) {
          dlg = new ProgressDialog(ancestorFrame, title, top, bottom);
        }
      }
      return dlg;
    }

    private ProgressDialog(Dialog parent, String title, Component top, Component bottom) {
      super(parent, title, 0);
      setLayout(this,top,bottom);
    }
    
    private ProgressDialog(Frame parent, String title, Component top, Component bottom) {
      super(parent, title, 0);
      setLayout(this,top,bottom);
    }
    
    /**
     * All three branches give the same size. For example, width 370 and panel height 180 give 420
     * by 250.
     */
    private void setLayout(ProgressDialog dlg, Component top, Component bottom) {
        if(top == null) {
        	dlg.setPreferredSize(s_topComponentWidth+50, s_panelHeight+20+50);
        }	
        else if((top !=null) && (bottom == null)) {
        	dlg.setPreferredSize(s_topComponentWidth+50, s_panelHeight+20+50);
        }
        else {
        	dlg.setPreferredSize(s_topComponentWidth+50, s_panelHeight+20+50);
        }
    }
    
    /**
     * When the close operation is DO_NOTHING_ON_CLOSE, a close request is swallowed and the dialog
     * stays open.
     */
    protected void dismissDialog(boolean isFromButton) {
      int style = getDefaultCloseOperation();
      if (style != DO_NOTHING_ON_CLOSE)
        super.dismissDialog(isFromButton);
    }
    
    public void dispose() {
      super.dispose();
    }
    
    public void removeNotify() {
      super.removeNotify();
    }
    
    
  }


  public boolean isExitClicked() {
    return _isExitClicked;
  }


  public void setExitOnDone(boolean checked) {
    // Uses doClick so the checkbox listener also flips _isExitClicked; it needs start to have
    // built the checkbox.
    if(checked != _exitCheckBox.isSelected()) {
      Runnable dorun = new Runnable() {
        public void run() {
          try {
        	_exitCheckBox.doClick();
          } catch (Exception e) {}
         }
      };
      if(SwingUtilities.isEventDispatchThread())
    	  dorun.run();
      else
        SwingUtilities.invokeLater(dorun);
    }
  }


public Component getBelowComponent() {
	return _belowComponent;
}

public Component getTopComponent() {
	return _topComponent;
}

public JProgressBar getProgressBar() {
	return _progressBar;
}

public boolean isDismissed() {
	return _isDismissed;
}

public JButton getCancelButton() {
	return _cancelButton;
}

public JButton getDismissButton() {
	return _dismissButton;
}
/**
 * 
 * @param preferredSize preferred size of the status panel
 */
public void setSize(Dimension preferredSize) {
	// Works only after start has created the status panel; before that the field is null.
	_statusPanel.setPreferredSize(preferredSize);
}

}
