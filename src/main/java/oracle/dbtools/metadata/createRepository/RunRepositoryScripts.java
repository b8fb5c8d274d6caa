/*
 * Runs one SQL script, loaded as a class-path resource, against a database connection through a
 * ScriptExecutor, and reports the outcome to an optional progress runnable and an optional task
 * updater. The caller sets the connection, the script name and the mode, then calls run(). The
 * mode decides how script output is handled and which completion message is sent. In create mode
 * the output goes to MaskByteArrayOutputStream, which throws the bytes away and turns their
 * running count into progress steps. Success is read from the script context after the run, and
 * signalCancel interrupts the executor and, for create or drop runs, drops the repository.
 */
package oracle.dbtools.metadata.createRepository;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.StringTokenizer;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.ui.AbstractMigrationProgressRunnable;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class  RunRepositoryScripts 
{

   /**
    * run() picks its completion message from these values, and only create mode sends output
    * through the progress-counting stream.
    */
   public final static int  CREATE_REPOSITORY  = 1; // pass in any of these as modes
   public final static int  DROP_REPOSITORY    = 2;
   public final static int  UPGRADE_REPOSITORY = 3;
   public final static int  PURGE_REPOSITORY   = 4;
   public final static int  GENERIC            = 5;
   
       
   /**
    * Only stores the connection; the script and the mode must be set before run().
    */
   public  RunRepositoryScripts (Connection conn) {
      super();
      setConnection(conn);
   }
   private Connection  m_conn = null;   
   /**
    * Stays null until run() finishes; it is then FALSE when the script context reports that the
    * script exited, and TRUE otherwise.
    */
   private Boolean  m_success = null;
   /**
    * run() resolves this name against this class; in upgrade mode the second and third
    * underscore-separated tokens of the name are read as the from and to versions.
    */
   private String   m_script  = "";
   private AbstractMigrationProgressRunnable m_progressBar = null;
   private IRaptorTaskProgressUpdater m_updater = null;
   private int        m_mode      = GENERIC;
   private ScriptRunnerContext m_context; 
   private ScriptExecutor runner;
   private boolean m_cancelled = false;
   
   // simple override of byte array stream to mask bytes being written
   // - not to copy to output stream (as this blows up memory for long runs)
   // instead it updates the progressBar as output is written
   // - in a stage dependent way
   public class MaskByteArrayOutputStream extends ByteArrayOutputStream {
     int  m_bytesSoFar  = 0;
     int  m_lastEpoch   = -1;
     /**
      * Byte count treated as 100 percent; for example, 360 bytes written gives stage 360*100/36000
      * = 1.
      */
     int  m_maxBytes        = 36000;
     /**
      * Number of progress steps: 100/m_chunks is the width of one step in percent (1 here), and
      * every m_chunks/5 updates make up one message stage.
      */
     int  m_chunks        =  100;
     int  m_message         = 0;
     AbstractMigrationProgressRunnable  m_callRunScripts;
     IRaptorTaskProgressUpdater m_updater;
     
     public void updateBytesSoFar( int thisLen) {
       m_bytesSoFar += thisLen;
       // Integer percent of m_maxBytes written so far; 18000 bytes gives 50, and anything past
       // 36000 bytes gives more than 100.
       int stage = (m_bytesSoFar * 100) / m_maxBytes;
       // Progress is pushed only when the step index changes, so many small writes inside one step
       // send a single update.
       if (( stage / (100/m_chunks)) != m_lastEpoch) {
         // the extra checking etc below is because it's sometimes >100% or <0
         m_lastEpoch = stage / (100/m_chunks) ; 
         stage       = m_lastEpoch * (100/m_chunks); 
         // Rounds the top step up so the bar reaches 100, and caps overshoot past m_maxBytes at
         // 100.
         if (stage >= 99)  stage = 100;
         if (stage < 0)    stage = 0;                     
         updateProgress(stage,null,getNextMessageText(stage));
         
       }
       
     }
     
     /**
      * m_message counts calls, not bytes, and is incremented before the switch; with m_chunks at
      * 100, calls 1 to 19 give STAGE0, calls 20 to 39 give STAGE1, and from call 80 on STAGE4 is
      * returned.
      */
     String getNextMessageText(int stage) {
       m_message++; 
       
       switch (m_message / ( m_chunks / 5 ))  {
       case 0:  return MigrationAddinArb.getString("REPOSITORY_STAGE0") ;
       case 1:  return MigrationAddinArb.getString("REPOSITORY_STAGE1") ;
       case 2:  return MigrationAddinArb.getString("REPOSITORY_STAGE2") ;
       case 3:  return MigrationAddinArb.getString("REPOSITORY_STAGE3") ;
       case 4:  return MigrationAddinArb.getString("REPOSITORY_STAGE4") ;
       default: return MigrationAddinArb.getString("REPOSITORY_STAGE4") ;
       }
     }

     
     /**
      * Either sink may be null; the updater's descriptor takes the message cast to String, so
      * message must be a String or null.
      */
     public void updateProgress(int progress, Object progressLabel, Object message) {
       if ( m_callRunScripts != null) {
           m_callRunScripts.updateProgress(progress,progressLabel,message);
       }
       if ( m_updater!= null) {
           m_updater.getDescriptor().setMessage((String)message);
           m_updater.getDescriptor().setProgress(progress);
       }
     } 
     
     
      /**
       * Each write overload here only adds its length to the count and stores nothing, so the
       * inherited buffer stays empty however long the run.
       */
      public void write(byte[] b, int off, int len) {
        updateBytesSoFar(len);
      }
      public void write(int b) {
        updateBytesSoFar(1);
      }
      public void write(byte b[]) {      
        updateBytesSoFar(b.length);
      }
      public AbstractMigrationProgressRunnable getCallRunScripts() {
        return m_callRunScripts;
      }
      public void setCallRunScripts(AbstractMigrationProgressRunnable m_callRunScripts) 
      {
        this.m_callRunScripts = m_callRunScripts;
      }
      public IRaptorTaskProgressUpdater getUpdater() {
        return m_updater;
      }
      public void setUpdater(IRaptorTaskProgressUpdater m_updater) 
      {
        this.m_updater = m_updater;
      }
   }   

   public Connection getConnection() {
      return m_conn;
   }

   public void setConnection(Connection conn) {
      m_conn = conn;
   }

   /**
    * Closes the held connection but keeps the reference, so getConnection still returns it
    * afterwards.
    */
   public void close() 
      throws SQLException {
      if (m_conn!=null)
          m_conn.close();      
   }

   /**
    * Closes the current connection before switching to the given one and running the script on it.
    */
   public void run(Connection conn) throws SQLException {
      close();
      setConnection(conn);
      run();
   }

   public void run() 
   {   
      
     // getResource resolves m_script relative to this class's package unless it starts with a
     // slash, and gives null when nothing is found.
     URL url = this.getClass().getResource(m_script);
     // A new context is made on each run; the success check, signalCancel and cleanup all use the
     // context from the latest run.
     m_context = new ScriptRunnerContext();
     m_context.setTopLevel(true);
     m_context.setLastUrl(url);
     m_context.setSqlError(5);
     m_context.setOsError(5);
     BufferedOutputStream out = null;
     // A create run reports its progress through the mask output stream;
     // other runs just collect the output
     if (m_mode == CREATE_REPOSITORY)
     {
       MaskByteArrayOutputStream os = new RunRepositoryScripts.MaskByteArrayOutputStream();
       out = new BufferedOutputStream(os);
       if ( m_progressBar != null) {
           m_progressBar.getProgBar().setExitOnDone(true);
           os.setCallRunScripts( m_progressBar );
       }
       if ( m_updater != null) {
           os.setUpdater( m_updater );
       }
     }   
     else {   
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        out = new BufferedOutputStream(os);
     }
     runner = new ScriptExecutor(url,getConnection());
     runner.setScriptRunnerContext(m_context);
     runner.setOut(out);
     runner.setName("Migration Execution Thread");
     // The script is executed by this call, and the checks below read the context it has filled
     // in.
     runner.run();

    // A run that the context reports as exited counts as a failure; any other ending counts as
    // success.
    if (m_context.getReturnExited())
    {
      setSuccess(Boolean.FALSE);
      updateProgress(100,null,MigrationAddinArb.getString("REPOSITORY_FAILED_TO_BUILD"));

    }
    else                      
    {
      setSuccess(Boolean.TRUE);
      // only way is to parse the file name for now - at least for upgrades
      if (m_mode == DROP_REPOSITORY)
      {
        updateProgress(100,null,MigrationAddinArb.getString("REPOSITORY_REMOVED"));        
      }
      else if (m_mode == CREATE_REPOSITORY)
      {
        updateProgress(100,null,MigrationAddinArb.getString("REPOSITORY_BUILT"));
      }
      else if (m_mode == UPGRADE_REPOSITORY)
      {
        // For example, a script named p_30_31_x gives vsnStr 30 and newVsnStr 31; the third token
        // must parse as an integer, or parseInt throws.
        StringTokenizer  st = new StringTokenizer(m_script,"_");  
        String  skip        = st.nextToken();  
        String vsnStr       = st.nextToken();
        // m_first and m_firstVsn keep their values across calls on the same instance, so they hold
        // the from-version of the first upgrade script this object ran.
        if (m_first) {
          m_firstVsn = vsnStr;
          m_first    = false;
        }
        String newVsnStr = st.nextToken();      
        int newVsn = Integer.parseInt(newVsnStr);
        // When the target version is 42, the message shows that first recorded from-version
        // instead of this step's from-version.
        if (newVsn == 42)
          vsnStr = m_firstVsn;
        updateProgress(100,null,MigrationAddinArb.getString("MIGRATION_UPGRADED")+" "+vsnStr+" "+MigrationAddinArb.getString("MIGRATION_TO")+" "+newVsnStr+" "+
            MigrationAddinArb.getString("MIGRATION_COMPLETE"));        
      }
      else if (m_mode == PURGE_REPOSITORY)
          updateProgress(100,null,MigrationAddinArb.getString("REPO_PURGED"));
      else // else have done a generic run
          updateProgress(100,null,MigrationAddinArb.getString("REPOSITORY_BUILT_GENERIC"));
      
    }    
   }
      
   /**
    * Same fan-out as the mask stream's updateProgress: either sink may be null, and message must
    * be a String or null.
    */
   public void updateProgress(int progress, Object progressLabel, Object message) {
    if ( m_progressBar != null) {
        m_progressBar.updateProgress(progress,progressLabel,message);
    }
    if ( m_updater!= null) {
        m_updater.getDescriptor().setMessage((String)message);
        m_updater.getDescriptor().setProgress(progress);
    }
   } 
   
   public Boolean getSuccess()
   {
     return m_success;
   }
   
   public void setSuccess(Boolean success)
   {
     m_success = success;
   }
   
   public void setScript(String script)
   {
     m_script = script;
   }
   public AbstractMigrationProgressRunnable getProgressBar() {
     return m_progressBar;
   }
   public void setProgressBar(AbstractMigrationProgressRunnable m_progressBar) {
     this.m_progressBar = m_progressBar;
   }   
   public IRaptorTaskProgressUpdater getUpdater() {
     return m_updater;
   }
   public void setUpdater(IRaptorTaskProgressUpdater m_updater) {
     this.m_updater = m_updater;
   }

   /**
    * Set by the first upgrade-mode run() and never reset afterwards.
    */
   private boolean m_first = true;
   private String  m_firstVsn;

   public int getMode() {
     return m_mode;
   }
   public void setMode(int mode) {
     m_mode = mode;
   }
   
   /**
    * runner is only created in run(), so this must follow a call to run(); the cancelled flag is
    * set after the interrupt.
    */
   public void signalCancel() {
        runner.interrupt();
        m_cancelled = true;
        if ((m_mode == CREATE_REPOSITORY) || (m_mode == DROP_REPOSITORY)) { // Clean up a partly created or dropped repository
            cleanupCreated();
        }
   }

   /**
    * Uses the base connection of the latest run's context and passes the progress bar so the drop
    * can report through it.
    */
   private void cleanupCreated() {
        RepositoryRegistry.dropRepository(m_context.getBaseConnection(), m_progressBar);
   }
   public boolean wasCancelled() {
       return m_cancelled;
   }
}
