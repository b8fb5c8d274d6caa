package oracle.dbtools.migration.convert;

/**
 * Rules that rewrite a piece of source text, such as a column default, for Oracle.
 */
public interface TextMappingRuleSet {
    /**
     * @return the rewritten text, or null if no rule matched
     */
    TextMappingResult applyRules(String text);
}
