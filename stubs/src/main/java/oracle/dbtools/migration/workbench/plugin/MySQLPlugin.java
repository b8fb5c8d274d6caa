// Stand-in for a platform plug-in of the migration workbench, an extension the IDE loads beside it (its manifest:
// stubs/extensions/mysql/META-INF/extension.xml): MySQL, here with a MariaDB server as the source.
package oracle.dbtools.migration.workbench.plugin;

import java.io.IOException;
import java.sql.Connection;
import java.util.Properties;
import javax.swing.Icon;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.convert.SupportedDataTypesMap;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.Quoter;
import oracle.dbtools.migration.workbench.core.StatementProvider;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.core.UserAgentHelper;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPluginPreferences;
import org.antlr.stringtemplate.StringTemplate;
import org.xml.sax.SAXException;

public class MySQLPlugin implements MigrationPlugin {
    public void initialize() {
        MigrationAddin.registerPlugin(this);
    }

    public String getPlatformName() {
        return "MySQL";
    }

    public String getPlatformNameforNavigator() {
        return null;
    }

    public String getPluginName() {
        return "MySQL";
    }

    public String getVersionNumber() {
        return null;
    }

    /** Shown beside the platform name where a plug-in is chosen (offline capture scripts). */
    public String getPublishedVersion() {
        return "5";
    }

    public ThirdPartyDbProvider getProvider(String platformName) {
        return null;
    }

    public ThirdPartyDbProvider getProvider(String platformName, Properties props) {
        return null;
    }

    public ThirdPartyDbProvider getProvider(String connectionUrl, String userName, String password) {
        return null;
    }

    public ThirdPartyDbProvider getProvider(Connection conn) {
        return new MySQLProvider(conn);
    }

    public MigrationPluginPreferences getPreferencePanel() {
        return null;
    }

    public SupportedDataTypesMap getSupportedDataTypesMap() throws MigrationPluginException {
        try {
            return MySQLConverter.supportedDataTypes();
        } catch (IOException | SAXException e) {
            throw new MigrationPluginException(e);
        }
    }

    public Converter getConverter() {
        return new MySQLConverter();
    }

    /** MariaDB's driver names a MariaDB server "MariaDB", MySQL's "MySQL". */
    public PluginSupportLevel getPlatformSupportLevel(String platform, int major, int minor, String patch) {
        return "MySQL".equals(platform) || "MariaDB".equals(platform) ? PluginSupportLevel.SUPPORT_LEVEL_YES
            : PluginSupportLevel.SUPPORT_LEVEL_NONE;
    }

    public Icon getIcon() {
        return null;
    }

    public Quoter getQuoter() {
        return null;
    }

    public boolean doIReturnUnloadScripts() {
        return false;
    }

    public Offline3rdPartyPrintStream getOffline3rdPartyPrintStream(String schemaName, String objectName) {
        return null;
    }

    public boolean getDataExportCommmand(String tableName, MdColumn[] columnNames, String dataFileName,
                                         Offline3rdPartyPrintStream ps) {
        return false;
    }

    public String createDataFileName(String schemaName, String objectName) {
        return null;
    }

    public String maybeQuoteSqlldrFieldReference(MdColumn sourceColumn, MdColumn targetColumn) {
        return null;
    }

    public boolean usesClobToBlob() {
        return false;
    }

    public boolean usesIOT() {
        return false;
    }

    public String formatSQLLoaderColumn(MdColumn sourceColumn, MdColumn targetColumn) {
        return null;
    }

    public int getPlatformMask() {
        return UserAgentHelper.MYSQL_5;
    }

    public OfflineCapturer getOfflineCapturer() {
        return new MySQLOfflineCapturer();
    }

    public StatementProvider getStatementProviderForDataMove() {
        return null;
    }

    public String getDataMoveColumnDelimiter() {
        return null;
    }

    public String getDataMoveRowDelimiter() {
        return null;
    }

    public StringTemplate getLoadCtlStatementTemplate() {
        return null;
    }

    public void setConnectStatement(Offline3rdPartyPrintStream ps) {
    }
}
