/*
 * A MigrationContext subtype for conversion that adds nothing of its own.
 */
package oracle.dbtools.migration.convert;

import oracle.dbtools.migration.core.MigrationContext;

public class ConvertContext extends MigrationContext
{
    public ConvertContext()
    {
    }

}
