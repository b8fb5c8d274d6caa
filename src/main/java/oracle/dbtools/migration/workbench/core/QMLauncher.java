/*
 * Menu action that starts the quick migrate wizard and passes it inputs through one static
 * Context. setConnections and setProjectName store the source and target connection names and the
 * project name as properties. launch makes sure the context exists, runs the wizard and then drops
 * the static reference. Values set before launch are therefore visible through getStaticContext
 * only until the wizard's launch call returns.
 */
package oracle.dbtools.migration.workbench.core;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.workbench.core.ui.quickmigrate.QMWizard;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.DatabaseConnection;
import oracle.ide.Context;

public class QMLauncher extends AbstractMenuAction
{
	/**
	 * Public and static, so every instance and any caller share one context.
	 */
	public static Context m_staticContext = null;
  
  public void launch()
  {
  	initStaticContext();
    QMWizard.getInstance().launch();
    m_staticContext = null;//don't keep the static execution context, in memory.
  }
  public void setArgs(String pArgs)
  {
  	;//nothing to do.
  }
  
  public static Context getStaticContext()
  {
  	return m_staticContext;
  }
  
  private void initStaticContext()
  {
  	// Reuses an existing context, falls back to the action's own context, and creates an empty one
  	// only when both are null.
  	if (m_staticContext == null)
		{
			m_staticContext = getContext();
		}
    if (m_staticContext == null)//still can be null
    {
    	m_staticContext = new Context();
    }
  }
  
  /**
   * @param pSrcConn
   * @param pTrgConn 
   */
  public void setConnections(DatabaseConnection pSrcConn, DatabaseConnection pTrgConn)
  {
    initStaticContext();
    try
    {
     // A null connection throws here; the exception is caught and logged, and if the source fails
     // the target property is not set either.
     m_staticContext.setProperty("SOURCE_CONNECTION", pSrcConn.getQualifiedConnectionName());
     m_staticContext.setProperty("TARGET_CONNECTION", pTrgConn.getQualifiedConnectionName());
    }
    catch (Exception e)
    {
      Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
  }
  
  public void setProjectName(String pPrjName)
  {
  	initStaticContext();
    m_staticContext.setProperty("PROJECT_NAME", pPrjName);
  }
}
