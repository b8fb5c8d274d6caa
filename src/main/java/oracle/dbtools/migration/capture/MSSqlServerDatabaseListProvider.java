package oracle.dbtools.migration.capture;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.workbench.core.ui.quickmigrate.PlatformDatabaseListProvider;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Provider for list of available databases from MS SQL server 
 * 
 * 
 *
 */
public class MSSqlServerDatabaseListProvider implements PlatformDatabaseListProvider
{
    /**
     * returns availble databases offline (parent dir of this file = backup location)
     */
    public ArrayList<String> getAvailableOfflineDatabaseList(String dbFilePath)
    {
        // Stays null, not empty, when the path is null or missing, or its parent has no
        // subdirectories.
        ArrayList<String> ret = null;
        File bakup = null;
        File [] list = null;

        if (dbFilePath != null)
        {
            File sqlFile = new File(dbFilePath);

            // directory -- we are looking in
            if (sqlFile.exists())
            {
                // Database folders are siblings of the given file: every subdirectory of its
                // parent is one database. For example, /bak/x.sql beside /bak/db1 and /bak/master
                // gives [db1].
                String dirFile = sqlFile.getParent();
                bakup = new File(dirFile);
                // listFiles returns null when the directory cannot be read, which ends the loop at
                // once.
                list = bakup.listFiles();

                // each sub directory is a database

                int index = 0;
                while (list != null && index < list.length)
                {

                    if (list[index].isDirectory())
                    {
                        // The list is created for any directory, master included, so a parent
                        // holding only master gives an empty list rather than null.
                        if (ret == null)
                        {
                            ret = new ArrayList<String>();
                        }

                        // skip master -- its gonna a system catalog
                        if (!list[index].getName().equalsIgnoreCase("master"))
                            ret.add(list[index].getName());
                    }
                    index++;
                }
            }
        }

        return ret;
    }
    
    /**
     * returns availble databases online
     */
    public ArrayList<String> getAvailableOnlineDatabaseList(String connName)
    {
        // True for version 7 or 8 servers, or when the version cannot be read.
        boolean io = isClassicMigration(connName);

        ArrayList<String> coll = new ArrayList<String>();
        
        if (!io)
        {
            //A new dialog allows to select databases that are in master; not-system
            coll = new CaptureCmd().getListOfOnlineSourceDatabases(connName);
        }
        else
        {
            // Uses a normal query to find out the catalog to run the quick migration on.
            try
            {
                Connection conn = Connections.getInstance().getConnection(connName);
                String url = conn.getMetaData().getURL();
                // Takes the text after the last '/' of the JDBC URL as the catalog name. Any
                // failure is logged and the list stays empty.
                coll.add(url.substring(url.lastIndexOf('/') + 1, url.length()));
            }
            catch (Exception e)
            {
                Logger.getLogger(this.getClass().getName()).log(
                        Level.WARNING,
                        e.getStackTrace()[0].toString(),
                        e);
            }
        }
        return coll;
    }
    
    
    private boolean isClassicMigration(String connName)
    {
        String dbVer = null;
        boolean io = false;

        try
        {
            Connection conn = Connections.getInstance().getConnection(connName);
            dbVer = conn.getMetaData().getDatabaseProductVersion();

            // to distinguish between 2005(and above) and pre2005 version
            // we have to write this cumbersome if-else
            if (dbVer.startsWith("07.") || dbVer.startsWith("7.") ||
                dbVer.startsWith("08.") || dbVer.startsWith("8."))
            {
                io = true;
            }
        }
        catch (Exception ex)
        {
            // A failed connection or metadata lookup is treated as classic.
            io = true;
        }
        
        return io;
    }

    public boolean isSystemDatabase(String db)
    {
        // bleachSystemObjects removes nothing for SQL Server. The offline listing skips master
        // itself.
        return false;
    }
}
