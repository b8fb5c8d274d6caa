// Stand-in for SQL Developer's script runner (oracle.dbtools.raptor.newscriptrunner): runs a script as a background task.
package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.concurrent.ExecutionException;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;

public class ScriptExecutorTask extends RaptorTask<Void> {
    private ScriptRunnerContext m_ctx = new ScriptRunnerContext();
    private OutputStream m_out;
    private Connection m_conn;
    private String m_stmt;

    public ScriptExecutorTask(String name, IRaptorTaskRunMode runMode, boolean cancellable, boolean pausable) {
        super(name, runMode, cancellable, pausable);
    }

    public void setOut(OutputStream out) {
        m_out = out;
    }

    public void setScriptRunnerContext(ScriptRunnerContext ctx) {
        m_ctx = ctx;
    }

    public ScriptRunnerContext getScriptRunnerContext() {
        return m_ctx;
    }

    public void setConnection(Connection conn) {
        m_conn = conn;
    }

    public void setStmt(String stmt) {
        m_stmt = stmt;
    }

    @Override
    protected Void doWork() throws TaskException {
        ScriptExecutor runner = new ScriptExecutor(m_stmt, m_conn);
        runner.setScriptRunnerContext(m_ctx);
        runner.setOut(m_out);
        final ExecutionException[] failure = new ExecutionException[1];
        runner.setAfterStatement(() -> {
            try {
                afterRunStatementProcessing();
            } catch (ExecutionException e) {
                failure[0] = e;
                m_ctx.setExited(true);
            }
        });
        try {
            runner.run();
            if (failure[0] != null)
                throw new TaskException(failure[0]);
        } finally {
            try {
                cleanup();
            } catch (ExecutionException e) {
                throw new TaskException(e);
            }
        }
        return null;
    }

    @Override
    public boolean cancel() {
        m_ctx.setExited(true);
        return super.cancel();
    }

    /** Called after each statement. */
    protected void afterRunStatementProcessing() throws ExecutionException {
    }

    /** Called once the script has ended. */
    protected void cleanup() throws ExecutionException {
    }

    protected boolean wasErrorEncountered() {
        return Boolean.TRUE.equals(m_ctx.getProperty("sqldev.error"));
    }

    protected void flushOut(boolean close) {
        try {
            m_out.flush();
            if (close)
                m_out.close();
        } catch (IOException e) {
            // reader already gone
        }
    }
}
