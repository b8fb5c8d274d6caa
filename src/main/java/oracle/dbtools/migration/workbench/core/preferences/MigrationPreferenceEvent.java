package oracle.dbtools.migration.workbench.core.preferences;

/**
 * This event carries the repository state of a migration preference change.
 * 
 */
public class MigrationPreferenceEvent {
    public static String REPO_CHANGED = "REPO_CHANGED";
    
    private String m_repoState;
    
    /**
     * Keeps the given state string as is, including null.
     */
    public MigrationPreferenceEvent(String pressed) {
        super();
        m_repoState = pressed;
    }

    
    public String getRepoState() {
        return m_repoState;
    }
}
