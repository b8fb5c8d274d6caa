/*
 * Holds the user's translation preferences as mutable fields that the caller sets before the
 * context passes the object to a translator. Booleans start false and strings start null until
 * their setters run.
 */
package oracle.dbtools.migration.translation.api.prefs;

/**
 * The user's translation preferences, handed to the translator by the context.
 */
public class TranslationPreferences {
    private String m_formatMask;
    private String m_queryAssignmentPreference;
    private boolean m_generateEntireEmulationPkg;
    /**
     * Kept as separate flags for each source platform; both default to false until set.
     */
    private boolean m_isQuotedIdentifierOnSQLServer;
    private boolean m_isQuotedIdentifierOnSybase;
    private boolean m_useCompoundTrigger;
    private boolean m_is12c;

    public void setFormatMask(String formatMask) {
        m_formatMask = formatMask;
    }

    public String getQueryAssignmentPreference() {
        return m_queryAssignmentPreference;
    }

    public void setQueryAssignmentPreference(String queryAssignmentPreference) {
        m_queryAssignmentPreference = queryAssignmentPreference;
    }

    /**
     * Boolean getters use getX or getIsX names, so callers must use these exact names when reading
     * them.
     */
    public boolean getGenerateEntireEmulationPkg() {
        return m_generateEntireEmulationPkg;
    }

    public void setGenerateEntireEmulationPkg(boolean generateEntireEmulationPkg) {
        m_generateEntireEmulationPkg = generateEntireEmulationPkg;
    }

    public boolean getIsQuotedIdentifierOnSQLServer() {
        return m_isQuotedIdentifierOnSQLServer;
    }

    public void setIsQuotedIdentifierOnSQLServer(boolean isQuotedIdentifierOnSQLServer) {
        m_isQuotedIdentifierOnSQLServer = isQuotedIdentifierOnSQLServer;
    }

    public boolean getIsQuotedIdentifierOnSybase() {
        return m_isQuotedIdentifierOnSybase;
    }

    public void setIsQuotedIdentifierOnSybase(boolean isQuotedIdentifierOnSybase) {
        m_isQuotedIdentifierOnSybase = isQuotedIdentifierOnSybase;
    }

    public boolean getUseCompoundTrigger() {
        return m_useCompoundTrigger;
    }

    public void setUseCompoundTrigger(boolean useCompoundTrigger) {
        m_useCompoundTrigger = useCompoundTrigger;
    }

    public void setIs12c(boolean is12c) {
        m_is12c = is12c;
    }
}
