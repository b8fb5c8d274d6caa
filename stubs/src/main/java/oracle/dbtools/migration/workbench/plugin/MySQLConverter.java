// Stand-in for a platform plug-in's converter (see MySQLPlugin): the default-value rules (mysql-defaults.xml), the
// emulation package's name and the translator of MySQL code (MySQLTranslator).
package oracle.dbtools.migration.workbench.plugin;

import java.io.IOException;
import java.io.InputStream;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.convert.AbstractConverter;
import oracle.dbtools.migration.convert.ConvertResult;
import oracle.dbtools.migration.convert.SupportedDataTypesMap;
import oracle.dbtools.migration.convert.XMLSupportedDataTypesMap;
import oracle.dbtools.migration.translation.api.ITranslator;
import org.xml.sax.SAXException;

public class MySQLConverter extends AbstractConverter {
    private final MySQLTranslator m_translator = new MySQLTranslator();

    /** The MySQL types and their Oracle targets (mysql-datatypes.xml); the first target is the default. */
    static SupportedDataTypesMap supportedDataTypes() throws IOException, SAXException {
        try (InputStream in = MySQLConverter.class.getResourceAsStream("mysql-datatypes.xml")) {
            return new XMLSupportedDataTypesMap(in);
        }
    }

    public ITranslator getPlaformTranslator() {
        return m_translator;
    }

    public String getDefaultValueMappingXML() {
        return "mysql-defaults.xml";
    }

    public String getEmulationPkgName() {
        return "MYSQL_UTILITIES";
    }

    public String[] getPropertyKeyList() {
        return null;
    }

    public ConvertResult convertObject(PersistableObject originalObject, String targetRepositoryName,
                                       PersistenceManager pm) {
        return null;
    }
}
