// Stand-in for a platform plug-in of the migration workbench, an extension the IDE loads beside it (its manifest:
// stubs/extensions/mysql/META-INF/extension.xml): MySQL, here with a MariaDB server as the source.
package oracle.dbtools.migration.workbench.plugin;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.stream.Collectors;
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
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;
import org.xml.sax.SAXException;

public class MySQLPlugin implements MigrationPlugin {
    private static final String UNLOAD_OPTIONS = "unload.cnf";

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

    /** MySQL quotes identifiers with backticks (a backtick inside is doubled). */
    public Quoter getQuoter() {
        return name -> '`' + name.replace("`", "``") + '`';
    }

    public boolean doIReturnUnloadScripts() {
        return true;
    }

    public Offline3rdPartyPrintStream getOffline3rdPartyPrintStream(String schemaName, String objectName) {
        return null;
    }

    /**
     * Unloads a table (database.table) with the mysql client: the query, one delimited line per row, goes to
     * unload/&lt;table&gt;.sql beside the script; the script's arguments are server, user and password.
     */
    public boolean getDataExportCommmand(String tableName, MdColumn[] columnNames, String dataFileName,
                                         Offline3rdPartyPrintStream ps) {
        StringBuilder row = new StringBuilder();
        for (MdColumn column : columnNames) {
            String value = getQuoter().quoteIdentifier(column.getColumnName());
            String type = column.getColumnType().toLowerCase(Locale.ROOT);
            if (type.equals("date"))
                value = "DATE_FORMAT(" + value + ", '%Y-%m-%d')";
            else if (type.equals("datetime") || type.equals("timestamp"))
                value = "DATE_FORMAT(" + value + ", '%Y-%m-%d %H:%i:%s" + (fraction(column) ? ".%f" : "") + "')";
            row.append(row.length() == 0 ? "" : ", " + literal(getDataMoveColumnDelimiter()) + ", ")
                .append("IFNULL(").append(value).append(", '')");
        }
        String[] parts = tableName.split("\\.");
        String table = parts[parts.length - 1];
        File query = new File(ps.getDirectoryPath(), "unload" + File.separator + table + ".sql");
        query.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(query, "UTF-8")) {
            out.println("SELECT CONCAT(" + row + ", " + literal(MigrationAddin.getMigrationConfig().getEndRowDelimiter())
                + ") FROM " + Arrays.stream(parts).map(getQuoter()::quoteIdentifier).collect(Collectors.joining(".")) + ";");
        } catch (IOException e) {
            return false;
        }
        ps.println("mysql --defaults-extra-file=" + UNLOAD_OPTIONS + " -h %1 -u %2 -p%3 < unload\\" + table + ".sql > "
            + dataFileName);
        return true;
    }

    private static boolean fraction(MdColumn column) {
        return column.getScale() != null && column.getScale() > 0;
    }

    private static String literal(String text) {
        return "'" + text.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /** data/&lt;source table&gt;.txt, beside the unload and the load scripts of the schema. */
    public String createDataFileName(String schemaName, String objectName) {
        return "data/" + objectName.substring(objectName.lastIndexOf('.') + 1) + ".txt";
    }

    /**
     * The target column in double quotes (SQL*Loader's own words may be column names), upper case when the generated
     * DDL names it without quotes.
     */
    public String maybeQuoteSqlldrFieldReference(MdColumn sourceColumn, MdColumn targetColumn) {
        String name = targetColumn.getColumnName();
        return '"' + (name.matches("[A-Za-z][A-Za-z0-9_$#]*") ? name.toUpperCase(Locale.ROOT) : name) + '"';
    }

    public boolean usesClobToBlob() {
        return false;
    }

    public boolean usesIOT() {
        return false;
    }

    /** The field as the unload writes it: dates with their mask, text with its length, numbers plain. */
    public String formatSQLLoaderColumn(MdColumn sourceColumn, MdColumn targetColumn) {
        String type = sourceColumn.getColumnType().toLowerCase(Locale.ROOT);
        if (type.equals("date"))
            return "DATE \"YYYY-MM-DD\"";
        if (type.equals("datetime") || type.equals("timestamp"))
            return fraction(sourceColumn) ? "TIMESTAMP \"YYYY-MM-DD HH24:MI:SS.FF\"" : "DATE \"YYYY-MM-DD HH24:MI:SS\"";
        if (type.contains("char") || type.contains("text") || type.equals("enum") || type.equals("set") || type.equals("time"))
            return "CHAR(" + (sourceColumn.getPrecision() == null || sourceColumn.getPrecision() < 1 ? 255 : sourceColumn.getPrecision()) + ")";
        return "";
    }

    public int getPlatformMask() {
        return UserAgentHelper.MYSQL_5;
    }

    public OfflineCapturer getOfflineCapturer() {
        return new MySQLOfflineCapturer();
    }

    /** The rows of a table are read with a plain statement, each value as the driver gives it. */
    public StatementProvider getStatementProviderForDataMove() {
        return new StatementProvider();
    }

    public String getDataMoveColumnDelimiter() {
        return MigrationAddin.getMigrationConfig().getEndColumnDelimiter();
    }

    /** The client ends each row (after the row delimiter the query writes) with a line feed: SQL*Loader's "\n". */
    public String getDataMoveRowDelimiter() {
        return MigrationAddin.getMigrationConfig().getEndRowDelimiter() + "\\n";
    }

    /** The generic control file, reading the client's UTF-8. */
    public StringTemplate getLoadCtlStatementTemplate() {
        return new StringTemplate("LOAD DATA\nCHARACTERSET AL32UTF8\nINFILE '<infile>' \"STR '<rowDelimiter>'\"\n"
            + "INTO TABLE <table>\nFIELDS TERMINATED BY '<fieldTerminator>'\nTRAILING NULLCOLS\n(\n"
            + "<colList; separator=\",\\n\">\n)", AngleBracketTemplateLexer.class);
    }

    /** The mysql client's options for the schema's unload commands: UTF-8, rows as they are, no headings. */
    public void setConnectStatement(Offline3rdPartyPrintStream ps) {
        try (PrintWriter out = new PrintWriter(new File(ps.getDirectoryPath(), UNLOAD_OPTIONS), "UTF-8")) {
            out.println("[client]\ndefault-character-set=utf8mb4\n[mysql]\nbatch\nraw\nskip-column-names");
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).warning(e.getMessage());
        }
    }
}
