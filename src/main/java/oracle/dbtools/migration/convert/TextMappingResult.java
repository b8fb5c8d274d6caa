package oracle.dbtools.migration.convert;

public class TextMappingResult {
    private String m_resultingString;
    private boolean m_warn;

    public TextMappingResult(String resultingString, boolean warn) {
        m_resultingString = resultingString;
        m_warn = warn;
    }

    public String getResultingString() {
        return m_resultingString;
    }

    /**
     * @return true if a rule that matched asks for a warning
     */
    public boolean shouldWarn() {
        return m_warn;
    }
}
