package oracle.dbtools.migration.workbench.core.ui;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.generate.GenerateEvent;
import oracle.dbtools.migration.generate.GenerateEventListener;
import oracle.dbtools.migration.generate.GenerateWorker;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.EditorUtil;
import oracle.ide.model.NodeFactory;
import oracle.ide.util.IdeUtil;

/**
 * This class implements a ProgressRunnable for the Generate step.
 * 
 */
public class GenerateRunner extends AbstractCommonMigrationProgressRunnable
	implements GenerateEventListener
{

	private GenerateWorker m_worker;
	private URL m_url;

	/**
	 * Constructor taking the generate worker and the URL of the script to open when generation succeeds.
	 * @param worker
	 * @param url
	 */
	public GenerateRunner(GenerateWorker worker, URL url)
	{
		m_worker = worker;
		m_url = url;
		setTitle(
			MigrationAddinArb.getString("GENERATERUNNER_TITLE"));
		setMessage(MigrationAddinArb.getString("GENERATERUNNER_INITIAL_MESSAGE"));
	}
	public GenerateRunner(GenerateWorker worker)
	{
		this(worker, null);
	}
	/**
	 * Method from ProgressRunnable.  Implements the background part of generate.
	 * @return Boolean.TRUE if generation succeeded, otherwise Boolean.FALSE
	 */
	@Override
	protected Object doWork() throws Exception
	{
        // Register before runGenerate so that events raised during generation reach raiseEvent and
        // update the progress display.
        m_worker.addEventListener(this);
		if (m_worker.runGenerate(MigrationAddin.getMigrationConfig().getSingleSchemaLeastPrivilege()))
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
	
	/**
	 * We override this method so that we can signal that background 
	 * processing should stop.
	 */
	@Override
	protected void doCancel()
	{
		// Cancelling the dialog alone does not stop the generator, so signalCancel also tells the
		// worker to stop its background processing.
		super.doCancel();
		m_worker.signalCancel();
	}
	
	/**
	 * Implementation of the update listener.  Listens for update messages 
	 * from the generate subsystem and fires local events with them. 
	 */
	@Override
	public void raiseEvent(GenerateEvent event) {
		String s = "";
		// Only event ids 1, 2, 4, 5 and 6 update progress. Any other id is ignored.
		switch (event.getEventId()) {
			case 1:
				updateProgress(1, event,
						MigrationAddinArb.getString("GENERATING")
						+ " " + event.getEventSource());
				break;
			case 2:
				updateProgress(2, event,
						event.getEventSource() + " " + MigrationAddinArb.getString("GENERATED"));
				break;
			case 4:
				updateProgress(4, event, 
						MigrationAddinArb.getString("BEGIN_GENERATE"));
				break;
			case 5:
				updateProgress(5, event,
						MigrationAddinArb.getString("END_GENERATE"));
				break;
			case 6:
				updateProgress(6, event,
						MigrationAddinArb.getString("GENERATE_FAILED"));
				break;
			default:
		}
	}

	@Override
	protected void finish(Object result)
	{
		super.finish(result);
		// The null check must come first because the cast unboxes. The script opens only when
		// generation returned TRUE and a URL was given, so the one-argument constructor never
		// opens anything.
		if (result!=null && (Boolean)result && (m_url!=null))
		{
			Object o = null;
			try
			{
				final SqlNode sn = (SqlNode) NodeFactory.findOrCreate(SqlNode.class, m_url);
			   // Opening the editor is deferred until after the next repaint rather than done
			   // directly inside finish.
			   if (sn!=null)
				   IdeUtil.invokeAfterRepaint(new Runnable() { public void run() { EditorUtil.openDefaultEditorInFrame(sn); }});
			} catch (InstantiationException e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} catch (IllegalAccessException e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
		}
	}

	@Override
	public void setTableCellRenderer() {

	}
	
	@Override
	public void setToolTip() {
		
	}
	public String[] getColumnNames() {
		return new String[] {MigrationAddinArb.getString("OBJECT_TYPE"),
								MigrationAddinArb.getString("OBJECTS_GENERATED")};
	}
	
	/**
	 * For event id 1 only, returns the GENERATE_OBJECTS entry that matches the source type
	 * ignoring case, spelled as in the array, with the last match winning. Returns null for other
	 * ids, for no match, or for anything that is not a GenerateEvent.
	 */
	public String getEventString(Object v) {
		if (v != null && v instanceof GenerateEvent) {
			GenerateEvent ev = (GenerateEvent)v;
			String s = null;
			if (ev.getEventId() == 1)
			{
				for (int i = 0; i < GenerateEvent.GENERATE_OBJECTS.length; i++)
				{
					if (ev.getEventSourceType().equalsIgnoreCase(
							GenerateEvent.GENERATE_OBJECTS[i]))
					{
						s =  GenerateEvent.GENERATE_OBJECTS[i];
					}
				}
			}
			return s;
		}
		return null;
	}
}
