/*
 * Callback pair for being told when a named repository opens and when it closes.
 */
package oracle.dbtools.migration.workbench.core;

public interface MigrationRepositoryStateListener
{
  public void repositoryOpened(String repositoryName);

  public void repositoryClosed();
}
