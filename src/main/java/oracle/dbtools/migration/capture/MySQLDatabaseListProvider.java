/*
 * Builds lists of MySQL database names for a migration, either offline from captured output files
 * or online through a named connection. Offline, a properties file names the other files, which
 * sit in its directory. The text read from the version_info file picks the reader: major versions
 * starting with 3 or 4 read the table_info flat file, and anything else parses the alldbsfile as
 * XML mysqldump output. Online, the driver's major version picks the query. Most failures are
 * logged and give an empty or partial list, while a missing version_info key shows an error
 * dialog.
 */
package oracle.dbtools.migration.capture;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.PlatformDatabaseListProvider;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MySQLDatabaseListProvider implements PlatformDatabaseListProvider
{
    /**
     * returns available databases offline
     */
    public ArrayList<String> getAvailableOfflineDatabaseList(String dbFilePath)
    {

        // read in the configuration files from the db_info properties file:
        // alldbsfile = file listing all databases of a single MySQL instance
        // version_info file - output of select version()
        // table_info - for database info
        // db_info - to locate all the above files

        // each new line is a table name with a back-tick `
        
        ArrayList <String> result = new ArrayList<String>();

        // Holds the keys version_info, alldbsfile and table_info, and stays empty when the given
        // file cannot be read.
        Properties mysqlProp = new Properties();

        File dbinfo = null;
        String path = null; // need get working properly

        LineNumberReader ln = null;
        FileInputStream in = null;

        String line = "";
        String version = "";

        try
        {
            dbinfo = new File(dbFilePath); // the file containing location of
                                           // database files

            if (dbinfo != null && dbinfo.canRead())
            {
                in = new FileInputStream(dbinfo);
                // The files named in the properties are resolved against this directory, so they
                // must sit beside the properties file.
                path = dbinfo.getParent();
                mysqlProp.load(in);
            }

            // With no version_info key, which includes an unreadable properties file, no list is
            // read and the error dialog is shown instead.
            String firstFile = mysqlProp.getProperty("version_info");

            if (firstFile != null)
            {
                firstFile = firstFile.trim();

                dbinfo = new File(path, firstFile);

                if (dbinfo.exists() && dbinfo.canRead())
                {
                    FileReader fr = new FileReader(dbinfo);
                    ln = new LineNumberReader(fr);
                }

                // ln stays null when the version file is absent or unreadable, so the loop is
                // skipped, version stays empty and the XML reader is used.
                while (ln != null && (line = ln.readLine()) != null)
                {
                    // Skips the column header line that precedes the version value in the captured
                    // output.
                    if (line.equalsIgnoreCase("VERSION()"))
                    {
                        continue;
                    }
                    else
                    {
                        // Keeps the text before the first dot, so "5.7.30-log" gives "5"; if
                        // several lines follow the header, the last one wins.
                        version = line.substring(0, line.indexOf("."));
                    }
                }

                // Only the first character is checked, so "4" takes the flat-file path while "5",
                // "8" and "10" all take the XML path.
                if (version.startsWith("3") || version.startsWith("4"))
                {
                    result = readFlatFileForDatabaseList(path, mysqlProp);
                }
                else
                {
                    result = readXMLFileForDatabaseList(path, mysqlProp);
                }
            }
            else
            {
                MessageDialog.error(
                        Ide.getMainWindow(),
                        MigrationAddinArb.getString("MSG_CANNOT_CONVERT"),
                        MigrationAddinArb.getString("TITLE_CANNOT_CONVERT"),
                               "help_migr_no_plugin_saved");
            }
        }
        catch (IOException ex)
        {
            MigrationAddinArb.format("READ_OFFLINE_OUTPUT_FAILED", dbinfo.getName(), ex.getMessage());
        }
        finally
        {
            try
            {
                // Only the properties stream is closed here; the version file reader is opened
                // separately from it.
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                Logger.getLogger(this.getClass().getName()).log(
                        Level.WARNING,
                        e.getStackTrace()[0].toString(),
                        e);
            }
        }

        return result;        
    }

    private ArrayList<String> readXMLFileForDatabaseList(
        String path, 
        Properties mysqlProp)
    {
        ArrayList<String> result = new ArrayList<String>();
        try
        {
            // A missing alldbsfile key causes a NullPointerException here, which the catch below
            // logs, returning an empty list.
            String secFile = path.concat(File.separator).concat(mysqlProp.getProperty("alldbsfile").trim());
            FileInputStream fis = new FileInputStream(new File(secFile));
            
            DOMParser  p = new DOMParser();
            p.setPreserveWhitespace(false);
            // With no IDE encoding set, the raw byte stream goes to the parser, which then chooses
            // the decoding itself; otherwise the bytes are decoded with the configured charset
            // first.
            String encoding = Ide.getEnvironOptions().getEncoding();
            if (encoding==null) p.parse(fis);
            else {
                BufferedReader br = new BufferedReader(new InputStreamReader(fis,encoding));
                p.parse(br);                
            }
            Document mysqld = p.getDocument();

            // Only direct children of the first mysqldump element are scanned; text and other
            // nodes fall out through the name check below.
            NodeList dbnodelist = mysqld.getElementsByTagName("mysqldump").item(0).getChildNodes();

            for (int i = 0; i < dbnodelist.getLength(); i++)
            {
                Node nd = dbnodelist.item(i);
                if (nd.getNodeName().equals("database"))
                {
                    // The database name comes from the name attribute of each database element.
                    String dbName = XMLHelper.getAttributeNode(nd, "name");

                    // skip mysql
                    if (!dbName.equalsIgnoreCase("mysql") && 
                        !dbName.equalsIgnoreCase("information_schema"))
                    {
                        result.add(dbName);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.getLogger(this.getClass().getName()).log(
                    Level.WARNING,
                    e.getStackTrace()[0].toString(),
                    e);
        }
        
        return result;
    }

    private ArrayList<String> readFlatFileForDatabaseList(
        String path, 
        Properties mysqlProp)
    {
        ArrayList<String> result = new ArrayList<String>();

        // The property value is trimmed at once, so a missing table_info key throws
        // NullPointerException before the try block and is not caught in this method.
        String tableInfoFile = mysqlProp.getProperty("table_info").trim();

        File dbinfo = null;

        try
        {
            if (tableInfoFile != null)
            {
                dbinfo = new File(path, tableInfoFile);

                if (dbinfo.exists() && dbinfo.canRead())
                {
                    // Uses the IDE encoding when one is set, otherwise the platform default
                    // charset.
                    InputStreamReader ins = null;
                    String encoding = Ide.getEnvironOptions().getEncoding();
                    if (encoding == null)
                    {
                        ins = new InputStreamReader(new FileInputStream(dbinfo));
                    }
                    else
                    {
                        ins = new InputStreamReader(new FileInputStream(dbinfo),
                                                    encoding);
                    }

                    String line = "";
                    String file = "";
                    String anotherLine = "";
                    boolean continueFlag = false;
                    ArrayList<String> curExclTable = new ArrayList<String>();
                    BufferedReader br = new BufferedReader(ins);
                    
                    // Reads the file line by line until end of input; continueFlag is reset on
                    // each pass.
                    while(continueFlag || (line = br.readLine())!=null) 
                    {
                      continueFlag = false;
                      line = line.trim();
                      // Only lines beginning with a back-tick are taken as names; other lines are
                      // ignored.
                      if (line.startsWith("`")) 
                      {
                          // Drops the first and last characters, so "`sales`" becomes "sales"; the
                          // closing back-tick is assumed to be the last character after trimming.
                          file = line.substring(1, line.length() - 1);
                          result.add(file);
                      }
                    }                    
                }
            }
        }
        catch (Exception e)
        {
            Logger.getLogger(this.getClass().getName()).log(
                    Level.WARNING,
                    e.getStackTrace()[0].toString(),
                    e);
        }
    
        return result;
    }

    /**
     * returns available databases using connection
     */
    public ArrayList<String> getAvailableOnlineDatabaseList(String connName)
    {
        return getOnlineDatabaseNames(connName);
    }

    
    /**
     * Any failure, including an unknown connection name, is logged and yields whatever names were
     * collected before it.
     */
    private ArrayList<String> getOnlineDatabaseNames(String connName) 
    {
        ArrayList<String> result = new ArrayList<String>();
        String dbName;
        ResultSet rs = null;
        try
        {
            Connection conn = Connections.getInstance().getConnection(connName);
            // The major version reported by the JDBC metadata selects between the
            // information_schema query and SHOW DATABASES.
            int majorVersion = conn.getMetaData().getDatabaseMajorVersion();
            
            // get databasename if version is 5 or greater
            String sql = null;
            if (majorVersion >= 5)
            {
                // The alias DATABASE makes this query expose the same column label as SHOW
                // DATABASES, so one getString call serves both branches.
                sql = "select SCHEMA_NAME AS 'DATABASE' from information_schema.schemata where (SCHEMA_NAME NOT IN ('information_schema','mysql'))";
            }
            else
            {
                sql = "SHOW DATABASES";
            }
            
            rs = conn.prepareStatement(sql).executeQuery();
            while (rs.next())
            {
                // JDBC matches column labels case-insensitively, so this also reads the Database
                // column of SHOW DATABASES.
                dbName = rs.getString("DATABASE");
                // This check removes mysql from the SHOW DATABASES result, which the older-version
                // query does not filter out itself.
                if (dbName != null && !dbName.equals("mysql"))
                    result.add(dbName);
            }
            
        }
        catch (Exception e)
        {
            Logger.getLogger(this.getClass().getName()).log(
                Level.WARNING,
                e.getStackTrace()[0].toString(),
                e);
        }
        finally
        {
            try
            {
                // Only the result set is closed here; the prepared statement and connection are
                // left open.
                if (rs != null)
                {
                    rs.close();
                }
            }
            catch (Exception e)
            {
                Logger.getLogger(this.getClass().getName()).log(
                        Level.WARNING,
                        e.getStackTrace()[0].toString(),
                        e);
            }
        }
        
        return result;
    }

    @Override
    public boolean isSystemDatabase(String schemaName)
    {
        // Null gives false, and the comparisons are case-sensitive, so "MySQL" is not treated as a
        // system database.
        return (schemaName != null) ?
                 (schemaName.equals("mysql") || schemaName.equals("information_schema")
                  || schemaName.equals("performance_schema") || schemaName.equals("sys")) :
                  false;
    }
}
