/*
 * Base class for the migration navigator managers. It exposes two object factory registries, one
 * for captured data under the key "sqldev.migration" and one for converted data under a derived
 * key. Each instance registers itself with MigrationAddin as a repository state listener when it
 * is built. When the repository opens, the navigator window is shown; when the repository closes,
 * the window is closed and shown again. Subclasses supply the show action, the window, the default
 * name and the view category.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationRepositoryStateListener;
import oracle.dbtools.raptor.navigator.BaseNavigatorManager;
import oracle.dbtools.raptor.navigator.ObjectFactoryRegistry;
import oracle.ide.controller.IdeAction;
import oracle.ide.navigator.NavigatorWindow;

/**
 * The Class AbstractMigrationNavigatorManager.
 */
public abstract class AbstractMigrationNavigatorManager extends BaseNavigatorManager implements MigrationRepositoryStateListener {

  /** The Constant MIG_REG_KEY. */
  public final static String MIG_REG_KEY = "sqldev.migration";

  /**
   * Gets the registry.
   *
   * @return the registry
   */
  public static ObjectFactoryRegistry getRegistry() {
    return ObjectFactoryRegistry.getRegistry(MIG_REG_KEY);
  }
  
  /**
   * Gets the converted connection registry.
   *
   * @return the converted connection registry
   */
  public static ObjectFactoryRegistry getConvertedConnectionRegistry() {
    // The converted registry key is the base key plus ".converted", which gives
    // "sqldev.migration.converted", so its factories stay apart from the capture registry's.
    return ObjectFactoryRegistry.getRegistry(MIG_REG_KEY + ".converted");
  }

  /**
   * Instantiates a new abstract migration navigator manager.
   */
  public AbstractMigrationNavigatorManager() {
    // Registration happens in the constructor, so every subclass instance gets repository open and
    // close callbacks from the moment it is built.
    MigrationAddin.addMigrationRepositoryStateListener(this);
  }

  /* (non-Javadoc)
   * @see oracle.dbtools.raptor.navigator.BaseNavigatorManager#createShowNavigatorAction()
   */
  protected abstract IdeAction createShowNavigatorAction();
  
  /* (non-Javadoc)
   * @see oracle.dbtools.raptor.navigator.BaseNavigatorManager#createNavigatorWindow()
   */
  protected abstract NavigatorWindow createNavigatorWindow();

  /* (non-Javadoc)
   * @see oracle.dbtools.raptor.navigator.BaseNavigatorManager#getDefaultName()
   */
  protected abstract String getDefaultName();

  /* (non-Javadoc)
   * @see oracle.dbtools.raptor.navigator.BaseNavigatorManager#getViewCategory()
   */
  protected abstract String getViewCategory();

  /* (non-Javadoc)
   * @see oracle.dbtools.migration.workbench.core.MigrationRepositoryStateListener#repositoryClosed()
   */
  @Override
  public void repositoryClosed() {
    // Unlike forceShow, this path catches no exception, so a failure while closing or showing the
    // window reaches the caller that fires the event.
    NavigatorWindow win = getNavigatorWindow();
    // Closing the window and then showing it again leaves the navigator visible after the
    // repository goes away, instead of leaving it closed.
    win.close();
    win.show();
  }

  /* (non-Javadoc)
   * @see oracle.dbtools.migration.workbench.core.MigrationRepositoryStateListener#repositoryOpened(java.lang.String)
   */
  @Override
  public void repositoryOpened(String name) {
    forceShow();
  }
  
  /**
   * Force show.
   */
  private void forceShow() {
    try {
      getNavigatorWindow().show();
    } catch (Exception e) {
      // The log message is the top stack frame of the exception, which is where it was thrown, and
      // the full exception is attached. A window that cannot be shown only produces a warning.
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
  }
}
