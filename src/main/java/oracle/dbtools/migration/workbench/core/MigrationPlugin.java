package oracle.dbtools.migration.workbench.core;

import java.sql.Connection;
import java.util.Properties;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.convert.SupportedDataTypesMap;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPluginPreferences;
import oracle.ide.Addin;

import org.antlr.stringtemplate.StringTemplate;

/**
 * Contract each third-party database platform implements to take part in capture, conversion and
 * data move. It extends Addin, so an implementation is also an IDE add-in.
 */
public interface MigrationPlugin extends Addin
{
  /**
   * Returned by getPlatformSupportLevel for a platform name and its major, minor and patch
   * version.
   */
  public static enum PluginSupportLevel { SUPPORT_LEVEL_NONE, SUPPORT_LEVEL_YES, SUPPORT_LEVEL_PREFERRED_VERSION };
  
  public String getPlatformName();

  public String getPlatformNameforNavigator();

  /**
   * Returns the long name of the plugin. If there is a third party data mover,
   * this would be something like "SQL Load Utility for Oracle 9.1".
   * 
   * @returns String plugin name
   */
  public String getPluginName();

  /**
   * Returns the version number of the plugin for compatibility purposes. Any
   * time the behavior of a migration plugin changes in a way that it might not
   * be compatitable with previous versions of the migration repository, this
   * number should change.
   * 
   * @returns v
   */
  public String getVersionNumber();

  /**
   * Returns the published version number of the plugin. This value should be
   * modified each time a plugin is modified, regardless of any changes to
   * behavior.
   * 
   * @returns v
   */
  public String getPublishedVersion();

  /**
   * Every getProvider overload reports failure as MigrationPluginException, whose message comes
   * from the wrapped cause.
   */
  public ThirdPartyDbProvider getProvider(String platformName)
    throws MigrationPluginException;

  /**
   * Return a provider of the named type
   */
  public ThirdPartyDbProvider getProvider(String platformName, Properties props)
    throws MigrationPluginException;

  /**
   * Return a provider of the named type
   */
  public ThirdPartyDbProvider getProvider(String connectionUrl, String userName, String password) throws MigrationPluginException;
  
  /**
   * Return a provider of the named type
   */
  public ThirdPartyDbProvider getProvider(Connection conn) throws MigrationPluginException;

  /**
   * Get a preference panel for this plugin
   */
  public MigrationPluginPreferences getPreferencePanel();

  /**
   * Returns a SupportedDataTypesMap that will establish the mappings between
   * the source types in this plugin's platform to the analagous Oracle types.
   * 
   * @return SupportedDataTypesMap data type mappings
   */
  public SupportedDataTypesMap getSupportedDataTypesMap()
    throws MigrationPluginException;

  /**
   * Return the converter object associated with this plugin
   */
  public Converter getConverter();

  /**
   * Return the support level to expect for the named platform
   */
  public PluginSupportLevel getPlatformSupportLevel(String platform,
                                                    int major,
                                                    int minor,
                                                    String patch);

  /**
   * Should return an Icon for the supported platform
   * 
   * @return java.Icon
   */
  public Icon getIcon();

  /**
   * Returns a Quoter object for this platform. May return null if quoting isn't
   * normally required or done.
   */
  public Quoter getQuoter();

  /**
   * Gives we all a chance to set the right flags for doing things in the right
   * way.
   */
  public boolean doIReturnUnloadScripts();

  /**
   * @see Offline3rdPartyPrintStream
   */
  public Offline3rdPartyPrintStream getOffline3rdPartyPrintStream(String schemaName, String objectName);

  /**
   * Writes the export command for one table to the given stream. The boolean result is the
   * implementation's own success flag.
   */
  public boolean getDataExportCommmand(String tableName, MdColumn[] columnNames, String dataFileName, Offline3rdPartyPrintStream ps);

  /**
   * The name built here is the data file the export command and the load control file both refer
   * to.
   */
  public String createDataFileName(String schemaName, String objectName);
  
  /**
   * Receives both the source and the target column, so quoting can depend on either side of the
   * mapping.
   */
  public String maybeQuoteSqlldrFieldReference(MdColumn sourceColumn, MdColumn targetColumn);
  
  /**
   * Flags that decide which target forms the data move generates for this platform.
   */
  public boolean usesClobToBlob();
  public boolean usesIOT();

  /**
   * Like maybeQuoteSqlldrFieldReference, this sees both the source and the target column of the
   * mapping.
   */
  public String formatSQLLoaderColumn(MdColumn sourceColumn, MdColumn targetColumn);

  /**
   * get the platform mask to use for converted items.
   */
  public int getPlatformMask();
  
  /**
   * Capturer used when the source database is not reachable and metadata comes from offline files.
   */
  public OfflineCapturer getOfflineCapturer();
  
  public StatementProvider getStatementProviderForDataMove();

  /**
   * The delimiters must match what the export command writes, or the load control template will
   * split fields wrongly.
   */
  public String getDataMoveColumnDelimiter();
  public String getDataMoveRowDelimiter();
  public StringTemplate getLoadCtlStatementTemplate();
  /**
   * Writes this platform's connect statement at the current point in the offline script stream.
   */
  public void setConnectStatement(Offline3rdPartyPrintStream ps);
}
