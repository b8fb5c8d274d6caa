package oracle.dbtools.migration.workbench.core.ui;

import java.text.MessageFormat;

import oracle.dbtools.migration.convert.DataTypeConversionMap;
import oracle.dbtools.migration.convert.DataTypeMappingRule;
import oracle.dbtools.migration.convert.DataTypeSpecification;
import oracle.dbtools.migration.convert.SupportedDataTypesMap;
import oracle.dbtools.migration.convert.ValidDataTypeSpecification;

/**
 * Stateless checks on a conversion map. Each one returns the first problem it finds as a localized
 * message, or null when it finds none.
 */
public class DataMapValidator {

	/**
	 * This returns an error string if there are issues with datamap else returns
	 * null if no issues
	 * 
	 * @param dtcm
	 * @param supportedDataTypes
	 * @return
	 */
	public static String validate(DataTypeConversionMap dtcm, SupportedDataTypesMap supportedDataTypes) {
		
		String msg = null;
		
		// A null or empty map is itself an error and gets message DataMapValidator.0. It is never
		// accepted.
		if ((dtcm != null) && (dtcm.values().size() > 0)) {
			// Checks run in a fixed order: duplicates, then unknown names, then ranges. Only the
			// first failing check's message is returned.
			msg = validateDuplication(dtcm);
			if (msg != null) {
				return msg;
			}
			msg = validateName(dtcm, supportedDataTypes);
			if (msg != null) {
				return msg;
			}
			msg = validateRange(dtcm, supportedDataTypes);
			if (msg != null) {
				return msg;
			}
		} else {
			msg = Messages.getString("DataMapValidator.0"); 
		}
		
		return msg;
	}
	/**
	 * Validates precison, scale for min and max
	 * @param dtcm
	 * @param supportedDataTypes
	 * @return
	 */
	private static String validateRange(DataTypeConversionMap dtcm, SupportedDataTypesMap supportedDataTypes) {
		// A source type whose name matches no valid data type gets no range check here. When
		// called through validate, validateName has already rejected it.
		DataTypeMappingRule[] dataTypeMappingRuleArray = dtcm.values()
				.toArray(new DataTypeMappingRule[0]);
		for (int i = 0; i < dataTypeMappingRuleArray.length; i++) {
			DataTypeSpecification r_source = dataTypeMappingRuleArray[i].getSourceDataType();
			// loop over supported data types and check the precision
			for(ValidDataTypeSpecification dataType: supportedDataTypes.getValidDataTypes()) {
				// Names are compared with equals, so matching is case-sensitive. Every valid type
				// of that name is checked, and the first bound that fails returns.
				if (dataType.getName().equals(r_source.getName())) {
					// check for precisions
					// precision is mandatory
					if (dataType.isPrecisionMandatory()) {
						if (r_source.getPrecision()==null) {
							return (MessageFormat.format(Messages.getString("DataMapValidator.1"), new Object[] {r_source}));
						}
					}
					// Bounds are inclusive and each is optional: a null min or max skips that
					// side. With min 1 and max 38, precision 38 passes and 39 fails.
					if (r_source.getPrecision()!= null) {
						// check the max.
						if (dataType.getMaxPrecision() != null 
								&& r_source.getPrecision().intValue() > dataType.getMaxPrecision().intValue()){
							return (MessageFormat.format(Messages.getString("DataMapValidator.2"), new Object[] {r_source, dataType.getMinPrecision(), dataType.getMaxPrecision()}));
						}
						// check the min.
						if (dataType.getMinPrecision() != null
								&&  r_source.getPrecision().intValue() < dataType.getMinPrecision().intValue()){
							return (MessageFormat.format(Messages.getString("DataMapValidator.3"), new Object[] {r_source, dataType.getMinPrecision(), dataType.getMaxPrecision()}));
						}
					}
					// scale is mandatory
					if (dataType.isScaleMandatory()) {
						if (r_source.getScale()==null) {
							return (MessageFormat.format(Messages.getString("DataMapValidator.4"), new Object[] {r_source}));
						}
					}
					// Scale follows the same rules as precision. A missing mandatory scale fails;
					// otherwise each non-null bound is checked inclusively.
					if (r_source.getScale()!= null) {
						// check the max.
						if (dataType.getMaxScale()!= null &&  r_source.getScale().intValue() > dataType.getMaxScale().intValue()){
							return (MessageFormat.format(Messages.getString("DataMapValidator.5"), new Object[] {r_source, dataType.getMinScale(), dataType.getMaxScale()}));
						}
						// check the min.
						if (dataType.getMinScale() != null && r_source.getScale().intValue() < dataType.getMinScale().intValue()){
							return (MessageFormat.format(Messages.getString("DataMapValidator.6"), new Object[] {r_source, dataType.getMinScale(), dataType.getMaxScale()}));
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * validates for duplications for example if varchar(50) is mapped to number and varchar(50) is mapped to date or char then error will be thrown
	 * @param dtcm
	 * @return
	 */
	private static String validateDuplication(DataTypeConversionMap dtcm) {
		DataTypeMappingRule[] dataTypeMappingRuleArray = dtcm.values()
				.toArray(new DataTypeMappingRule[0]);
		// Each pair is compared once, because j starts after i. Two rules clash when their source
		// specifications give the same toString text.
		for (int i = 0; i < dataTypeMappingRuleArray.length; i++) {
			DataTypeSpecification r_source = dataTypeMappingRuleArray[i].getSourceDataType();
			for (int j = i + 1; j < dataTypeMappingRuleArray.length; j++) {
				if (r_source.toString().equals(dataTypeMappingRuleArray[j].getSourceDataType().toString())) {
					return (MessageFormat.format(Messages.getString("DataMapValidator.7"), new Object[] {r_source.toString()}));
				}
			}
		}
		return null;
	}
	/**
	 * Looks for name in supported data types file
	 * @param dtcm
	 * @param supportedDataTypes
	 * @return
	 */
	private static String validateName(DataTypeConversionMap dtcm,
			SupportedDataTypesMap supportedDataTypes) {
		DataTypeMappingRule[] r = dtcm.values().toArray(
				new DataTypeMappingRule[0]);
		for (int i = 0; i < r.length; i++) {
			DataTypeSpecification r_source = r[i].getSourceDataType();
			boolean foundMatch = false;
			// Names are looked up in getSourceDataTypes, not in the getValidDataTypes list that
			// validateRange uses.
			DataTypeSpecification[] validDataTypes = supportedDataTypes
					.getSourceDataTypes();
			for (DataTypeSpecification dataType : validDataTypes) {
				if (dataType.getName().equals(r_source.getName())) {
					foundMatch = true;
					break;
				}
			}
			// The message names the first rule whose source name has no match.
			if (!foundMatch) {
				return (MessageFormat.format(Messages.getString("DataMapValidator.8"), new Object[] {r_source}));
			}
		}
		return null;
	}

}
