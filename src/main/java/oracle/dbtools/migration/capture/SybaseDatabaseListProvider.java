/*
 * Lists candidate Sybase databases for a migration in two ways. Offline, it scans the folder that
 * contains the given location and takes its subdirectory names. Online, it delegates to CaptureCmd
 * with the connection name. The private helper queries master..sysdatabases and returns names in
 * name order, skipping null names; if a SQLException occurs, it logs a warning and keeps whatever
 * names were read before it.
 */
package oracle.dbtools.migration.capture;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.workbench.core.ui.quickmigrate.PlatformDatabaseListProvider;

/**
 * No state is kept between calls, so one instance can serve both offline and online lookups.
 */
public class SybaseDatabaseListProvider implements PlatformDatabaseListProvider {
    @Override
    public ArrayList<String> getAvailableOfflineDatabaseList(String searchLocation) {
        ArrayList<String> dbList = null;

        File sybaseDBDirectory = null;

        // Returns null, not an empty list, when the location is null, does not exist, or its
        // folder has no subdirectories. If the only subdirectory is master, the list is created
        // but stays empty.
        if (searchLocation != null) {
            File location = new File(searchLocation);
            if (location.exists()) {
                String parent = location.getParent();
                sybaseDBDirectory = new File(parent);
                File[] files = sybaseDBDirectory.listFiles();

                for (int i = 0; files != null && i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        if (dbList == null) {
                            dbList = new ArrayList<String>();
                        }
                        // The match is case-insensitive, so "MASTER" and "Master" are skipped too.
                        if (!files[i].getName().equalsIgnoreCase("master")) {
                            dbList.add(files[i].getName());
                        }
                    }
                }
            }
        }

        return dbList;
    }

    @Override
    public ArrayList<String> getAvailableOnlineDatabaseList(String connName) {
        CaptureCmd captureCmd = new CaptureCmd();
        ArrayList<String> dbList = captureCmd.getListOfOnlineSourceDatabases(connName);
        return dbList;
    }

    private ArrayList<String> getOnlineDatabaseNames(Connection connection) {
        ArrayList<String> dbNameList = new ArrayList<String>();

        ResultSet rs;
        try {
            rs = connection.prepareStatement("select name from master..sysdatabases ORDER by name").executeQuery();

            while (rs.next()) {
                String dbname = rs.getString("name");
                if (dbname != null) {
                    dbNameList.add(dbname);
                }
            }
        } catch (SQLException e) {
            // The log message is the first stack frame of the exception, and the full exception is
            // attached.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }

        return dbNameList;

    }

    @Override
    public boolean isSystemDatabase(String dbname) {
        // No name is ever treated as a system database by this provider.
        return false;
    }
}
