/*
 * Extends listing with a model-id lookup by position and a model count.
 */
package oracle.dbtools.migration.command_line;

public abstract interface MigrationRepositoryModelLister
  extends MigrationRepositoryLister
{
  public abstract Long getModelIdForIndex(int index);
  
  public abstract int getModelCount();
}
