package oracle.dbtools.migration.workbench.core.util;

/**
 * Handle returned by addListener. Pass it to removeListener to stop callbacks for that
 * registration.
 */
public class SchedulerKey {

    /**
     * The constructor used when referencing this class.
     * @param key the key value
     */
    public SchedulerKey(int key) { 
        m_key = key; 
    }
    /**
     * Returns the key.
     * @return the local instance of the key
     */
    public int getKey() { 
        return m_key; 
    }

    private int m_key = 0;

}
