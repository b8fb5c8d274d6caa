/*
 * Singleton logging handler that sends records to a migration tree-table page in the IDE log
 * window, and creates and registers that page on the first publish. The page sits in a static
 * field shared by all callers, and publish, flush, filtering and clearing do nothing while it is
 * null. A separate list of ILogListener callbacks is invoked in order by notifyListeners. The
 * handler can also open the log of the newest captured or converted connection.
 */
package oracle.dbtools.migration.workbench.core.logging;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.actions.ShowLogAction;
import oracle.dbtools.migration.workbench.core.navigator.CapturedConnectionNode;
import oracle.dbtools.migration.workbench.core.ui.MigrationTreeTableLogPage;
import oracle.ide.Context;
import oracle.ide.log.LogManager;
import oracle.ide.log.LogPage;
import oracle.ide.model.Element;
import oracle.jdeveloper.compiler.UnifiedBuildSystem;

public final class MigrationLogHandler extends Handler {

    private static MigrationTreeTableLogPage s_migrationLogPage;

    private static MigrationLogHandler s_self;
    private List<ILogListener> _listenerList = new ArrayList<ILogListener>();

    /**
     * Creates the single instance lazily; locking on the class makes concurrent first calls return
     * the same object.
     */
    public synchronized static MigrationLogHandler getInstance() {
        if (s_self == null) {
            s_self = new MigrationLogHandler();
        }
        return s_self;
    }

    private MigrationLogHandler() {
        super();

    }

    /**
     * Shows and focuses the page's view and starts its asynchronous logging; does nothing until
     * the page exists.
     */
    public static void activateLogView() {
        if (s_migrationLogPage != null) {
            ((MigrationTreeTableLogPage)s_migrationLogPage).getLogPageView().show();            
            ((MigrationTreeTableLogPage)s_migrationLogPage).getLogPageView().activate();
            ((MigrationTreeTableLogPage)s_migrationLogPage).startAsynchronousLogging();
        }
    }

    /**
     * With addPage true, page creation and activation are queued on the Swing event thread;
     * otherwise the existing page is activated at once on the calling thread.
     */
    public static void activateLogView(boolean addPage) {
        if(addPage){
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    MigrationLogHandler.getInstance().addMigrationLogPage();
                    MigrationLogHandler.activateLogView();
                }
            });
        }else{
            activateLogView();
        }

    }


    private synchronized LogPage getLogPage() {
        if (s_migrationLogPage == null) {
            s_migrationLogPage = new MigrationTreeTableLogPage();
        }
        return s_migrationLogPage;
    }

    /**
     * Registers a page only while none exists and a LogManager is available. getLogPage creates
     * the page here, so later calls skip this block. If LogManager is null, no page is created and
     * publish drops every record.
     */
    private synchronized void addMigrationLogPage() {
        if (s_migrationLogPage == null && LogManager.getLogManager() != null) {
            LogManager.getLogManager().addPage(getLogPage());
            activateLogView();
        }
    }


    public void publish(LogRecord record) {
        addMigrationLogPage();
        if (!isLoggable(record) || s_migrationLogPage == null) {
            return;
        }
        ((MigrationTreeTableLogPage)s_migrationLogPage).log(record);
    }

    /**
     * Blocks until the page reports an empty log queue, rechecking about once a second through
     * wait.
     */
    public synchronized void flush() {
        while (s_migrationLogPage != null && !((MigrationTreeTableLogPage)s_migrationLogPage).isLogQueueEmpty()) {
            try {
                this.wait(1000);
            } catch (InterruptedException e) {
            }
        }
    }

    public void close() {
        if (s_migrationLogPage != null) {
            UnifiedBuildSystem.ideLog.unregisterAsynchronousLogPage(getLogPage());
        }
    }
    public void notifyListeners(LogRecord record){
        for (ILogListener listener:_listenerList){
            listener.run(record);
        }
    }
    public void registerListener(ILogListener listener){
        // Listeners that are equal to one already in the list are ignored, so each listener runs
        // once per record.
        if (!_listenerList.contains(listener)){
            _listenerList.add(listener);
        }
    }

    /**
     * Set a filter to display matching log messages. 
     * @param filter - the object that will filter the messages
     */
    public void setFilterBy(Object filter) {
        if(s_migrationLogPage != null){
            s_migrationLogPage.setFilterBy(filter);
        }
    }
    /**
     * Finds the most recently created captured or converted connection,
     * shows its log and filters the log messages to that connection.
     */
    public void loadLastProjectLog(){
        PersistenceUtility utility = PersistenceUtility.getInstance(MigrationAddin.getPersistenceManager());
        try{
            
            MdConnection captmdc = getLatestConnection(utility.getAllCapturedConnections());
            MdConnection convmdc = getLatestConnection(utility.getAllConvertedConnections());
            MdConnection mdc = null;
            if (captmdc != null){
                mdc = captmdc;
            }
            // The converted connection wins when there is no captured one, or when it was created
            // at the same time or later, so a tie favours the converted connection.
            if ((convmdc != null ) && ((mdc != null && convmdc.getCreatedOn().compareTo(mdc.getCreatedOn()) >= 0) || mdc == null)){
                mdc = convmdc;
            }
            if (mdc != null){
                final Context context = new Context();            
                // The connection is wrapped in a navigator node with empty labels so ShowLogAction
                // receives it as the context selection, and the log is then filtered by the
                // connection key.
                CapturedConnectionNode node = new CapturedConnectionNode("", "", mdc);
                context.setSelection(new Element[] { node });
                ShowLogAction action = new ShowLogAction();
                action.setContext(context);
                action.launch();
                setFilterBy(mdc.getKey());
            }
        }catch(PersistenceException e){
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Could not load log messages", e);
        }

    }
    private MdConnection getLatestConnection(CloseableIterator<MdConnection> iter){
        MdConnection latest = null;
        Date latestDate = null;
        while (iter.hasNext()){
            MdConnection conn = iter.next();
            conn.getProjectId();
            Date creatDate = conn.getCreatedOn();
            // Using >= lets a later connection with an equal date replace an earlier one, so the
            // last of several tied entries in iteration order is returned; an empty iterator
            // returns null.
            if (latestDate == null || creatDate.compareTo(latestDate) >= 0){
                latest = conn;
                latestDate = creatDate;
            }
        }
        return latest;
    }
    public void clearAllLogs(){
        if (s_migrationLogPage != null)
            s_migrationLogPage.clearAll();
    }

}
