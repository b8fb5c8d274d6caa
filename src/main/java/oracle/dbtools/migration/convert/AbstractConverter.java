package oracle.dbtools.migration.convert;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.migration.translation.api.ITranslator;
import oracle.ide.util.Assert;

import org.xml.sax.SAXException;

/** AbstractConverter is an abstract classs that can be subclassed as need for platform specific conversions
 * It basically provides a default implementation of any interface requirements to ease implementation where needed
 * 
 *
 */
public abstract class AbstractConverter implements Converter {

	/**
	 * Loaded on first request. It stays null if loading fails, and the next request tries again.
	 */
	TextMappingRuleSet m_ruleSet;
	
	@Override
	public TextMappingRuleSet getDefaultValueMappingRules() {
		if (m_ruleSet == null)
			loadRuleSet();
		return m_ruleSet;
	}

	private void loadRuleSet() {
		
		// The resource name is resolved relative to the concrete subclass's package unless it
		// starts with "/".
		InputStream inputStream = this.getClass().getResourceAsStream(this.getDefaultValueMappingXML());
		try{
			m_ruleSet = new XMLTextMappingRuleSet (inputStream);
		} catch (SAXException e) {
			// Parse and read errors are printed, not thrown, so the caller only sees a null rule
			// set.
			Assert.printStackTrace(e);
		} catch (IOException e) {					
			Assert.printStackTrace(e);
		}
		
	}

	@Override
	public abstract ITranslator getPlaformTranslator();
	public abstract String getDefaultValueMappingXML();
	@Override
	public abstract String getEmulationPkgName();
	
	
}
