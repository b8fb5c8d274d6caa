/*
 * Lists Teradata database names from an offline capture or from a live connection. Offline,
 * searchLocation is read as a properties file. Its SCHEMAS_FILE entry names a pipe-delimited text
 * file in the same folder, whose header row fixes the character span of each column. Each later
 * row's DBNAME span becomes one entry. Online, it reads DatabaseNameI from dbc.dbase and leaves
 * out a fixed set of names. Errors end the scan early and return whatever was collected so far.
 */
package oracle.dbtools.migration.capture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.PlatformDatabaseListProvider;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class TeradataDatabaseListProvider implements PlatformDatabaseListProvider {
    @Override
    public ArrayList<String> getAvailableOfflineDatabaseList(String searchLocation) {
        ArrayList<String> databases = new ArrayList<String>();
        Properties props = new Properties();
        File dbDir = null;
        File schemaFile = null;
        String teraDataSearchLocation = null;
        FileInputStream MetaPropFile = null;
        LineNumberReader br = null;
        TeraDataFileReader teraRdr;
        try {
            dbDir = new File(searchLocation);
            // If the file cannot be read, props stays empty, SCHEMAS_FILE is null, and an empty
            // list is returned.
            if (dbDir != null && dbDir.canRead()) {
                MetaPropFile = new FileInputStream(dbDir);
                teraDataSearchLocation = dbDir.getParent();

                props.load(MetaPropFile);
            }
            String SchemasFileName = props.getProperty("SCHEMAS_FILE");
            if (SchemasFileName != null) {
                // The name is trimmed and resolved against the properties file's folder. A null
                // parent makes the name resolve on its own, relative to the working directory.
                schemaFile = new File(teraDataSearchLocation, SchemasFileName.trim());
                if (schemaFile != null && schemaFile.exists() && schemaFile.canRead()) {
                    FileReader fr = new FileReader(schemaFile);
                    br = new LineNumberReader(fr);
                }
            }
            // The reader is only set when the schemas file exists and is readable; otherwise
            // nothing is added.
            if (br != null) {
                teraRdr = new TeraDataFileReader(br);
                // The TeraDataFileReader constructor has already used the header line, so each
                // next() here is a data row.
                while (teraRdr.next()) {
                    String db = teraRdr.get("DBNAME");
                    if (db != null)
                        databases.add(db);
                }
            }
        } catch (SecurityException se) {
            String msgTxt = MigrationAddinArb.format("READ_OFFLINE_OUTPUT_FAILED", dbDir.getName(), se.getMessage());

        } catch (FileNotFoundException ex) {
            // A missing file opens an error dialog on the main IDE window, linked to the
            // help_file_missing topic.
            String msgTxt = MigrationAddinArb.format("ERR_FILE_MISSING", dbDir.getName());
            MessageDialog.error(Ide.getMainWindow(), msgTxt, MigrationAddinArb.getString("TITLE_FILE_MISSING"),
                    "help_file_missing");

        } catch (IOException ie) {
            String msgTxt = MigrationAddinArb.format("READ_OFFLINE_OUTPUT_FAILED", dbDir.getName(), ie.getMessage());

        } finally {
            // Both streams are closed here whatever happened above. A failure while closing is
            // only logged, so the list is still returned.
            try {
                if (MetaPropFile != null) {
                    MetaPropFile.close();
                }
                if (br != null) {
                    br.close();
                }

            } catch (IOException ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            }
        }
        return databases;
    }

    @Override
    public ArrayList<String> getAvailableOnlineDatabaseList(String connName) {
        ArrayList<String> dbList = getOnlineDatabaseNames(connName);
        return dbList;
    }

    private ArrayList<String> getOnlineDatabaseNames(String connName) {
        ArrayList<String> dbNameList = new ArrayList<String>();
        ResultSet rs;
        try {
            // The connection is looked up by name in the Connections registry. Any exception,
            // including a name with no connection, is logged and yields the names read so far.
            rs =
                    Connections.getInstance().getConnection(connName).prepareStatement(
                            "select DatabaseNameI from dbc.dbase "
                                    + "where DatabaseNameI NOT IN ('TDPUSER', 'TDUSER', 'TWM', 'SQLJ','SYSTEMFE','DEFAULT','SYSSPATIAL','CRASHDUMPS','SYSLIB');")
                    .executeQuery();

            while (rs.next()) {
                String dbname = rs.getString(1);
                if (dbname != null) {
                    dbNameList.add(dbname);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }

        return dbNameList;
    }

    /**
     * Splits fixed-layout rows using column spans taken from a header in which '|' separates
     * column titles. Call next() before each get(); get() reads from the row that next() just
     * loaded.
     */
    private class TeraDataFileReader {
        private Map<String, Integer> columnStartPosMap = new Hashtable<String, Integer>();
        private Map<String, Integer> columnEndPosMap = new Hashtable<String, Integer>();
        private String nextLine;
        private String headerLine;
        private LineNumberReader lnr;
        private String[] columnNames;
        private int recordNo;

        public TeraDataFileReader(LineNumberReader br) throws IOException {
            lnr = br;
            int i;
            int pos;
            headerLine = br.readLine();
            if (headerLine != null) {
                // Runs of the bracketed separator characters split the header into titles. A
                // leading separator would make the first title empty.
                columnNames = headerLine.split("[  |]+");
                // get the column start and end positions
                pos = 0;

                // Initialise the pos of 1st column
                columnStartPosMap.put(columnNames[0], pos);

                // Each pipe found ends the previous column and starts the next one just after it.
                // For the header "DBNAME|OWNER", DBNAME spans 0 to 6 and OWNER starts at 7 with no
                // end.
                for (i = 1; i < columnNames.length; i++) {
                    // Column end position is the character before |
                    // and start of next column(next char after |)
                    pos = headerLine.indexOf('|', pos);
                    // If the header has fewer pipes than titles, the later titles get no start
                    // position, so get() returns null for them.
                    if (pos >= 0) {
                        columnEndPosMap.put(columnNames[i - 1], pos);
                        pos++;
                        columnStartPosMap.put(columnNames[i], pos);
                    }
                }

                nextLine = null;
            }
        }

        public boolean next() throws IOException {
            nextLine = lnr.readLine();
            recordNo = lnr.getLineNumber();
            return (nextLine != null);
        }

        public String get(String column) {
            Integer colStartPos;
            Integer colEndPos;
            String value = null;

            colStartPos = columnStartPosMap.get(column);
            colEndPos = columnEndPosMap.get(column);
            // A row shorter than the column's start position yields null instead of throwing.
            if (colStartPos != null && colStartPos < nextLine.length()) {
                if (colEndPos == null) {
                    value = nextLine.substring(colStartPos).trim();
                } else {
                    // The end is capped at the row length. For the row "SALES |DBA", DBNAME gives
                    // substring(0, 6), "SALES ", which is trimmed to "SALES".
                    value = nextLine.substring(colStartPos, Math.min(colEndPos, nextLine.length())).trim();
                }
            }

            // Unknown columns yield null; values are returned trimmed.
            return value == null ? value : value.trim();
        }
    }

    @Override
    public boolean isSystemDatabase(String dbname) {
        // Every name is reported as a user database here.
        return false;
    }
}
