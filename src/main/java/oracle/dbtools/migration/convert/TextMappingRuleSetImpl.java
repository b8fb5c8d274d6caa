package oracle.dbtools.migration.convert;

import java.util.ArrayList;

/**
 * Applies its rules in order, each to the output of the ones before; the result warns if any rule that matched
 * warns.
 */
public class TextMappingRuleSetImpl implements TextMappingRuleSet {
    private ArrayList<TextMappingRuleImpl> m_rules = new ArrayList<TextMappingRuleImpl>();

    protected void addRule(TextMappingRuleImpl rule) {
        m_rules.add(rule);
    }

    @Override
    public TextMappingResult applyRules(String text) {
        String result = text;
        boolean matched = false;
        boolean warn = false;
        for (TextMappingRuleImpl rule : m_rules) {
            String rewritten = rule.apply(result);
            if (rewritten != null) {
                result = rewritten;
                matched = true;
                warn |= rule.shouldWarn();
            }
        }
        return matched ? new TextMappingResult(result, warn) : null;
    }
}
