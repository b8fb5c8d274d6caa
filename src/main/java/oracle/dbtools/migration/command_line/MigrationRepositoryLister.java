/*
 * Source of repository entries, which list returns as a raw Iterator.
 */
package oracle.dbtools.migration.command_line;

import java.util.Iterator;

public abstract interface MigrationRepositoryLister
{
  public abstract Iterator list();
}
