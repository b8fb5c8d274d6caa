/*
 * Runs a converter worker inside the common migration progress dialog. doWork registers this
 * runner as the worker's event listener and runs the conversion. When the conversion completes, it
 * adds the converted connection to ConvertedDatabases, and in every case it ends the migration log
 * session. raiseEvent builds a label from a localized description of the event id plus the event
 * source and forwards it to updateProgress. doCancel passes the cancel request on to the worker.
 */
package oracle.dbtools.migration.workbench.core.ui;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.migration.convert.ConvertEvent;
import oracle.dbtools.migration.convert.ConvertEventListener;
import oracle.dbtools.migration.convert.ConverterWorker;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedDatabases;

public class ConvertRunner extends AbstractCommonMigrationProgressRunnable implements ConvertEventListener {
	private ConverterWorker m_worker;

	public ConvertRunner(ConverterWorker worker) {
		super();
		m_worker = worker;	
		this.setTitle(MigrationAddinArb.getString(152));
		this.setMessage(MigrationAddinArb.getString(153));
	}

	protected Object doWork() throws Exception {
		// The listener is added before the try block, so the log session is ended only once the
		// listener is in place.
		m_worker.addEventListener(this);
		try {
			boolean completed = m_worker.runConvert();
			if (completed)
			{
				MdConnection mdconnection = m_worker.getConvertedConnection();
				ConvertedDatabases instance = ConvertedDatabases.getInstance();
				instance.addMdConnection(mdconnection);
			}
		} finally {
			MigrationLogUtil.endMigrationLogSession();
		}
		// The result is null whether or not the conversion completed, so success is visible only
		// through the added connection.
		return null;
	}
	public void doCancel()
	{
		super.doCancel();
		m_worker.signalCancel();
	}
	public void raiseEvent(ConvertEvent event) {
		String desc = getDescription(event.getEventId());
		String source = event.getEventSource();
		// A null or blank source leaves the description alone. For example, id 1 with source "EMP"
		// gives the text of string 114 followed by ":EMP".
		if (source !=null && source.trim().length()>0)
		{
			source = desc + ":" + source;
		} else {
			source = desc;
		}
		// Ids 19, 20 and 2 pass a null event object, so getEventString returns null for their
		// rows. Every other id passes the description, which getEventString returns unchanged.
		if (event.getEventId()==19 || event.getEventId()==20 || event.getEventId() == 2)
		{
			updateProgress(event.getEventId(),null,source);
		}
		else
		{
			updateProgress(event.getEventId(),desc,source);
		}
	}
	/**
	 * Ids 1 to 20 map to strings 114 to 133, which is the id plus 113. For example, id 5 maps to
	 * string 118. Any other id yields an empty string.
	 */
	private  String getDescription(int eventid) {
		String sDesc = "";
        
		switch (eventid) {
			case 1:
				sDesc = MigrationAddinArb.getString(114);
				break;
			case 2:
				sDesc = MigrationAddinArb.getString(115);
				break;
			case 3:
				sDesc = MigrationAddinArb.getString(116);
				break;
			case 4:
				sDesc = MigrationAddinArb.getString(117);
				break;
			case 5:
				sDesc = MigrationAddinArb.getString(118);
				break;
			case 6:
				sDesc = MigrationAddinArb.getString(119);
				break;
			case 7:
				sDesc = MigrationAddinArb.getString(120);
				break;
			case 8:
				sDesc = MigrationAddinArb.getString(121);
				break;
			case 9:
				sDesc = MigrationAddinArb.getString(122);
				break;
			case 10:
				sDesc = MigrationAddinArb.getString(123);
				break;
			case 11:
				sDesc = MigrationAddinArb.getString(124);
				break;
			case 12:
				sDesc = MigrationAddinArb.getString(125);
				break;
			case 13:
				sDesc = MigrationAddinArb.getString(126);
				break;
			case 14:
				sDesc = MigrationAddinArb.getString(127);
				break;
			case 15:
				sDesc = MigrationAddinArb.getString(128);
				break;
			case 16:
				sDesc = MigrationAddinArb.getString(129);
				break;
			case 17:
				sDesc = MigrationAddinArb.getString(130);
				break;
			case 18:
				sDesc = MigrationAddinArb.getString(131);
				break;
			case 19:
				sDesc = MigrationAddinArb.getString(132);
				break;
			case 20:
				sDesc = MigrationAddinArb.getString(133);
				break;
		}
		return sDesc;
	}
	
	@Override
	public String[] getColumnNames() 
	{
		return new String[] { MigrationAddinArb.getString(156) ,
				MigrationAddinArb.getString(157)};
	}
	
	@Override
	public String getEventString(Object evt)
	{
		// String event objects, such as the descriptions passed by raiseEvent, are shown as they
		// are. Any other object, including null, yields null.
		if (evt!=null && evt instanceof String)
		{
			return (String)evt;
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
