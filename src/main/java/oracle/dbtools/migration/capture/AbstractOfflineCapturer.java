package oracle.dbtools.migration.capture;

import java.util.ArrayList;

import oracle.dbtools.migration.capture.offline.MultiDatabaseOfflineCapturer;

/**
 * Base of the platforms' offline capturers: walks the selected databases, one per capture pass; each pass
 * starts (captureStarting) on the next database.
 */
public abstract class AbstractOfflineCapturer implements MultiDatabaseOfflineCapturer
{
    private ArrayList<String> m_selectedDatabases = new ArrayList<String>();
    private int m_current = -1;

    public void setSelectedDatabaseList(ArrayList<String> databases)
    {
        m_selectedDatabases = databases;
        m_current = -1;
    }

    public void captureStarting()
    {
        m_current++;
    }

    public boolean hasMoreDatabase()
    {
        return m_current + 1 < m_selectedDatabases.size();
    }

    /**
     * @return the database the running capture pass reads
     */
    protected String getCurrentDatabase()
    {
        return m_selectedDatabases.get(m_current);
    }
}
