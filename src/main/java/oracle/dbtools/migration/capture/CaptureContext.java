package oracle.dbtools.migration.capture;

import oracle.dbtools.migration.core.MigrationContext;

/**
 * The variables of a running capture (project, connection, current catalog, schema, table ...) and the
 * listeners to its events.
 */
public class CaptureContext extends MigrationContext
{
    private CaptureAudience m_audience = new CaptureAudience();

    public CaptureAudience getAudience()
    {
        return m_audience;
    }
}
