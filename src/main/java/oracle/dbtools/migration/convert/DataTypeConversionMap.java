package oracle.dbtools.migration.convert;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The data type map of a migration project: one rule per source data type, plus the rules for the user defined
 * types of the captured model (used for mapping only, never listed or persisted).
 */
public class DataTypeConversionMap {
    private LinkedHashMap<DataTypeSpecification, DataTypeMappingRule> m_rules =
        new LinkedHashMap<DataTypeSpecification, DataTypeMappingRule>();
    private HashMap<DataTypeSpecification, DataTypeMappingRule> m_udtRules =
        new HashMap<DataTypeSpecification, DataTypeMappingRule>();

    /**
     * @throws IllegalStateException if the map has a rule for the source type already
     */
    public void addRule(DataTypeMappingRule rule) {
        if (m_rules.containsKey(rule.getSourceDataType())) {
            throw new IllegalStateException(rule.getSourceDataType().toString());
        }
        m_rules.put(rule.getSourceDataType(), rule);
    }

    public void addOrReplaceRule(DataTypeMappingRule rule) {
        m_rules.put(rule.getSourceDataType(), rule);
    }

    public void addUDTRule(DataTypeMappingRule rule) {
        m_udtRules.put(rule.getSourceDataType(), rule);
    }

    public Collection<DataTypeMappingRule> values() {
        return m_rules.values();
    }

    /**
     * Finds the most specific rule for the type: name, precision and scale; then name and precision; then the name
     * alone. A generic rule (no precision on either side) keeps the source precision and scale.
     *
     * @return the target type, or null if no rule maps the type
     */
    public DataTypeSpecification mapDataType(DataTypeSpecification source) {
        String name = source.getName();
        DataTypeSpecification[] keys = { source, new DataTypeSpecification(name, source.getPrecision(), null),
            new DataTypeSpecification(name) };
        for (DataTypeSpecification key : keys) {
            DataTypeMappingRule rule = m_rules.containsKey(key) ? m_rules.get(key) : m_udtRules.get(key);
            if (rule != null) {
                DataTypeSpecification target = rule.getTargetDataType();
                if (target == null || target.hasPrecision() || rule.getSourceDataType().hasPrecision()) {
                    return target;
                }
                return new DataTypeSpecification(target.getName(), source.getPrecision(), source.getScale());
            }
        }
        return null;
    }
}
