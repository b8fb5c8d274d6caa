/*
 * Drives a repository upgrade as a progress runnable by running a chain of upgrade scripts through
 * a shared RunRepositoryScripts worker. doWork first maps each script's from-version to its
 * to-version, both parsed from the script name, and checks that the chain leads from the current
 * repository version to the software version. It then picks the next script for the current
 * version, runs it and rereads the version from the worker's connection, repeating until the
 * target is reached or a step fails. Messages go to this runnable, and the lower panel's label is
 * updated on the Swing event thread.
 */
package oracle.dbtools.metadata.createRepository;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.migration.workbench.core.ui.AbstractMigrationProgressRunnable;

public class UpgradeRunner extends AbstractMigrationProgressRunnable
{
   private  int m_currentRepoVsn;
   private  int m_firstVsn;
   private  int m_lastVsn;
   private ArrayList<String>         m_scripts;
   private RunRepositoryScripts m_worker;
   private JPanel m_downPanel;
   private JLabel m_downLabel;
   private int    m_softwareVsn;
   
   
  /**
   * Registers this object as the worker's progress bar and switches the worker to upgrade mode, so
   * the worker's completion messages reach this runnable.
   */
  public UpgradeRunner(int repoVsn, int softwareVsn, ArrayList<String> scripts, RunRepositoryScripts worker)
  {
     m_currentRepoVsn = repoVsn;
     m_softwareVsn    = softwareVsn;
     m_scripts        = scripts;
     m_worker         = worker;
     m_worker.setProgressBar(this);
     m_worker.setMode(RunRepositoryScripts.UPGRADE_REPOSITORY);
     setUseBuzyBar(true);     
     this.setTitle(MigrationAddinArb.getString("MIGRATION_REPOSITORY_UPGRADE"));
     m_downPanel = new JPanel();
     BorderLayout downLayout = new BorderLayout();
     m_downPanel.setLayout(downLayout);
     m_downLabel = new JLabel(); 
     m_downPanel.add(m_downLabel,BorderLayout.WEST);     
  }   
  
  
    /**
     * Maps from-version to to-version and is filled by setVersionNumbers; a later script with the
     * same from-version replaces the earlier entry.
     */
    HashMap<Integer,Integer>   _upgrades = new HashMap<Integer,Integer>();
    
  @Override
  protected Object doWork() throws Exception
  {
    Integer  repoNextVersion  = m_currentRepoVsn;
    Integer      targetVersion = m_softwareVsn;
    boolean ok                 = true; 
    
    
    // Build the from/to version map from the script names before checking
    // that the target version can be reached
    
    setVersionNumbers(m_scripts);
    
    if (upgradeAvailable(repoNextVersion, targetVersion))
    {
      // After each script the version is read back from the database rather than taken from the
      // script name, so the loop follows what the upgrade actually did.
      while ( (repoNextVersion < targetVersion) && (repoNextVersion != null))
      {
        String nextScript = RepositoryManager.findNextUpgradeScript(repoNextVersion,m_scripts);
        if (nextScript != null)
        {
          m_worker.setScript(nextScript);
          setMessage(getUpgradeMessage(nextScript));   
          m_worker.run();
          if (!m_worker.getSuccess())
          {
            ok = false;
            break;
          }
          try
          {
            Connection  conn  = m_worker.getConnection();
            repoNextVersion = RepositoryManager.getCurentRepoVersion(conn);  
          }
          catch (Exception e2) 
          {
            ok = false;
            break;
          }
        }
        else
        {
            // When no script matches the current version the loop ends with ok still true, so the
            // final message is shown even if the target was not reached.
            break;
        }
      }
      if (ok)
      {          
        setMessage(getFinalMessage());
      }
      else
      {
        // an upgrade step failed or the repository version could not be read after it
        setMessage(MigrationAddinArb.getString("REPO_VSN_FOR_UPGRADE"));
      }
    }
    else
    {
      m_worker.setSuccess(false);
    }
    // Returns the worker's success from its last run, or false when upgradeAvailable found no
    // chain to the target.
    return m_worker.getSuccess();
 
  }
    
  /**
   * Follows the map from current while the version is below target; with 30→31 and 31→32, current
   * 30 and target 32 it walks 30, 31, 32 and returns true, while without the 31 entry it stops at
   * 31 and returns false.
   */
  private boolean upgradeAvailable(int current, int target)
  {
    Integer repoNextVersion = current; 
    while ( (repoNextVersion != null) && _upgrades.containsKey(repoNextVersion) && (repoNextVersion < target))
    {
      repoNextVersion = _upgrades.get(repoNextVersion);
    }
    if (repoNextVersion == target)
      return true;
    else
    return false;
  }
    
  /**
   * m_lastVsn is the to-version of the last script in list order.
   */
  private String getFinalMessage()
  {
    return MigrationAddinArb.getString("MIGRATION_UPGRADED")+" "+m_firstVsn+" "+m_lastVsn+MigrationAddinArb.getString("MIGRATION_COMPLETE");
  }
  
  private void setVersionNumbers(ArrayList<String> scripts)
  {
        // The starting version for the final message is the repository version given at
        // construction, not the lowest script version.
        m_firstVsn = m_currentRepoVsn;
        for (String script: scripts)                                    
        {
          // Names are split on underscores; the first token is ignored, and the second and third
          // must be integers.
          StringTokenizer  st = new StringTokenizer(script,"_");
          String  skip  = st.nextToken();
          String vsnStr = st.nextToken();
          String newVsnStr = st.nextToken();
          Integer from  = Integer.parseInt(vsnStr);
          Integer to    = Integer.parseInt(newVsnStr);
          _upgrades.put(from,to);
          m_lastVsn = to;
        }
  }
  
  public void setScript(String script)
  {
    m_worker.setScript(script);
    setMessage(this.getUpgradeMessage(script));   
  }
  
  private String getUpgradeMessage(String script)
  {
    StringTokenizer  st = new StringTokenizer(script,"_");  
    String  skip        = st.nextToken();  
    String vsnStr       = st.nextToken();
    String newVsnStr    = st.nextToken();
    return MigrationAddinArb.getString("MIGRATION_UPGRADING")+" "+vsnStr+" "+MigrationAddinArb.getString("MIGRATION_TO")+" "+newVsnStr;
  }


  
  public void updateAbovePanel(Object value) {};
  

  public void setUpgradeScripts(ArrayList<String> scripts) 
  {
    this.m_scripts = scripts;
  } 
  
 @Override public JPanel   getTopPanel(){return null;}
  
  @Override public JPanel   getDownPanel() {return m_downPanel;}
  
  /**
   * Ignores anything that is not a String and sets the label through invokeLater, so the change
   * runs on the Swing event thread; any exception from setText is dropped.
   */
  @Override
  public void updateBelowPanel(final Object obj) 
  {
    if (obj instanceof String)
    {
      SwingUtilities.invokeLater(new Runnable() 
      { 
        public void run() 
        {
          try
          {                                  
            m_downLabel.setText((String )obj);
          } 
          catch (Exception e)
          {
          }      
        } 
      });
    }
  }
  
  
}
