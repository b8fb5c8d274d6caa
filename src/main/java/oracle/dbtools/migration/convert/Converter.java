package oracle.dbtools.migration.convert;

import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.translation.api.ITranslator;

/** Converter converts captured objects on an object by object basis.  You get an instance of the Converter from the Plugin of the
 * migration.
 * 
 *
 */
public interface Converter {
	
	/** Gets the platform translator for this converter
	 * @return Which platform translator to use for this converter
	 */
	ITranslator getPlaformTranslator();
	
	
	/** Asks the converter which rules set to use for converting object default values between native and emulation package 
	* @return The rule set which defines the rules for default value conversions
	 */
	TextMappingRuleSet getDefaultValueMappingRules();
	
	/** Gets the keys of the properties this converter needs
	 * @return The list of keys for properties required by this converter to do the actual work
	 */
	String [] getPropertyKeyList();

	/** The actual work
	 * @param originalObject
	 * @param targetRepositoryName
	 * @param pm
	 * @return
	 * @throws ConvertException
	 */
	public ConvertResult convertObject(PersistableObject originalObject, String targetRepositoryName, PersistenceManager pm) throws ConvertException;
	


	/**
	 * Every implementation must supply this; AbstractConverter keeps it abstract.
	 */
	String getEmulationPkgName();

	/** The kinds of code objects the platform translator handles; null means all of them.
	 */
	default ObjectTranslationList getSupportedTranslationObjects() {
		return null;
	}
	

}
