/*
 * Pairs one source data type with the target it converts to; the conversion map keys each rule by
 * its source type and returns the target when a type matches.
 */
package oracle.dbtools.migration.convert;

/**
 * Maps one source data type to one target data type.
 */
public class DataTypeMappingRule {
    private DataTypeSpecification m_sourceDataType;
    private DataTypeSpecification m_targetDataType;

    public DataTypeMappingRule(DataTypeSpecification sourceDataType, DataTypeSpecification targetDataType) {
        m_sourceDataType = sourceDataType;
        m_targetDataType = targetDataType;
    }

    public DataTypeSpecification getSourceDataType() {
        return m_sourceDataType;
    }

    public DataTypeSpecification getTargetDataType() {
        return m_targetDataType;
    }
}
