package oracle.dbtools.migration.convert;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A named regular expression rule: every match of the pattern is replaced (with $n group references).
 */
public class TextMappingRuleImpl {
    private String m_name;
    private Pattern m_pattern;
    private String m_replacement;
    private boolean m_warn;

    public TextMappingRuleImpl(String name, String regexPattern, String replacement, boolean warn) {
        m_name = name;
        m_pattern = Pattern.compile(regexPattern);
        m_replacement = replacement == null ? "" : replacement;
        m_warn = warn;
    }

    /**
     * @return the text with the matches replaced, or null if the pattern does not occur in it
     */
    String apply(String text) {
        Matcher matcher = m_pattern.matcher(text);
        return matcher.find() ? matcher.replaceAll(m_replacement) : null;
    }

    boolean shouldWarn() {
        return m_warn;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
