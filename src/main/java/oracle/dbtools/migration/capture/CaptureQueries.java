package oracle.dbtools.migration.capture;

import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;

/**
 * The source queries of an online capturer, one per repository type (MD_CATALOGS, MD_SCHEMAS, MD_TABLES,
 * MD_COLUMNS); ${VAR} in a query is replaced by the capture context variable.
 */
public interface CaptureQueries
{
    /**
     * @return the query, or null to have the capturer's captureObjects store the type
     */
    String getQueryForType(String type, MigrationObjectFilter filter);
}
