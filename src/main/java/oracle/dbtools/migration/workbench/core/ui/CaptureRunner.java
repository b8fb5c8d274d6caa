/*
 * Runs a capture worker inside the common migration progress dialog. doWork registers this runner
 * as the worker's listener, runs the capture and returns TRUE or FALSE, always ending the
 * migration log session. raiseEvent turns capture events into localized progress labels. On a TRUE
 * result, finish registers the captured connection with CapturedDatabases and saves the UA mask in
 * the migration config. doCancel passes the cancel request on to the worker.
 */
package oracle.dbtools.migration.workbench.core.ui;

import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureEventListener;
import oracle.dbtools.migration.capture.CaptureWorker;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.CapturedDatabases;

public class CaptureRunner extends AbstractCommonMigrationProgressRunnable implements CaptureEventListener{
								
	private CaptureWorker m_worker;
	private int m_uaMask;

	protected void finish(Object result)
	{
		super.finish(result);
		// A null or FALSE result skips both the connection registration and the UA code update.
		Boolean b = (Boolean)result;
		if (b!=null && b.booleanValue())
		{
			CapturedDatabases.getInstance().addMdConnection(m_worker.getCapturedConnection());

			MigrationAddin.getMigrationConfig().updateUACode(m_uaMask);
		}
	}

	public CaptureRunner(CaptureWorker worker,int uaMask)
	{
		super();
		m_worker = worker;
		m_uaMask = uaMask;
		this.setTitle(MigrationAddinArb.getString(158));
		this.setMessage(MigrationAddinArb.getString(159));
	}
	
	protected Object doWork() throws Exception
	{
		try
		{
			// The listener is added before runCapture, so events raised during the capture reach
			// raiseEvent.
			m_worker.addActionListener(this);
			if (m_worker.runCapture())
			{
				return Boolean.TRUE;
			}
			else
			{
				return Boolean.FALSE;
			}
		}
		finally
		{
			// The log session ends whether the capture returns normally or throws.
			MigrationLogUtil.endMigrationLogSession();
		}
	}

	public void doCancel()
	{
		super.doCancel();
		m_worker.signalCancel();
	}
	
	public void raiseEvent(CaptureEvent event)
	{
		String progressLabel= "";
		// Event ids 5 and any id not listed produce no progress update. Case 2 puts the source
		// before the label text, and the other sourced cases put it after.
		switch (event.getEventId())
		{
			case 1:
				progressLabel = MigrationAddinArb.getString(81) + " " + event.getEventSource();
				updateProgress(1,event,progressLabel);
			break;
			case 2 :
				progressLabel = event.getEventSource() +" "+ MigrationAddinArb.getString(80);
				updateProgress(2,event,progressLabel);
			break;
			case 3:
				progressLabel = MigrationAddinArb.getString(84) + " " + event.getEventSource();
				updateProgress(3,event,progressLabel);
			break;
			case 4:
				progressLabel = MigrationAddinArb.getString(85) + " " + event.getEventSource();
				updateProgress(4,event,progressLabel);
			break;
			case 6:
				progressLabel = MigrationAddinArb.getString(86);
				updateProgress(6,event,progressLabel);
			break;
			case 7:
				progressLabel = MigrationAddinArb.getString(88) ;
				updateProgress(7,event,progressLabel);
			break;
			case 8:
				// logged objects are reported as progress event 6
				progressLabel = event.getEventSourceType();
				updateProgress(6,event,progressLabel);
				break;
		}
	}
	
	
	@Override
	public String[] getColumnNames() 
	{
		// Two column headers, so each event row shows two values.
		return new String[] { MigrationAddinArb.getString(154) ,
				MigrationAddinArb.getString(160)};
	}
	
	@Override
	public String getEventString(Object evt)
	{
		if (evt!=null && evt instanceof CaptureEvent)
		{
			CaptureEvent eve = (CaptureEvent)evt;
			String objType = null;
			// Only event id 3 yields a type. The loop compares without regard to case and keeps
			// the last match, returning the list's own spelling of the source type. Any other id,
			// or a type with no match, returns null.
			if (eve.getEventId() == 3)
			{
				for (int i = 0; i < CaptureEvent.CAPTURE_OBJECTS.length; i++) {
					if (eve.getEventSourceType().equalsIgnoreCase(CaptureEvent.CAPTURE_OBJECTS[i]))
					{
						objType = CaptureEvent.CAPTURE_OBJECTS[i];
					}
				}
			}
			return objType;
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public void setTableCellRenderer() {
	}
	@Override
	public void setToolTip() {
	}

}
