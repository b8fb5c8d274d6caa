/*
 * A source-specific capturer supplies the storer used for persistence and transactions, the source
 * URL stored on the connection, a model name and the capture of objects of one type.
 */
package oracle.dbtools.migration.capture;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

public interface Capturer
{
  MigrationStorer getStorer();

  String getModelName() throws CaptureException;

  String getSourceURL() throws CaptureException;

  void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filters)
    throws PersistenceException,
           CaptureException;
}
