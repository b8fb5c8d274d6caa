package oracle.dbtools.migration.convert;

/**
 * The source data types a platform supports and the target types each may map to (the first is the default).
 */
public interface SupportedDataTypesMap {
    DataTypeMappingRule[] getRulesForDataType(DataTypeSpecification sourceDataType);

    DataTypeSpecification[] getSourceDataTypes();

    ValidDataTypeSpecification[] getValidDataTypes();
}
