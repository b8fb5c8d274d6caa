/*
 * Both lookups reduce a path to its file name without the extension and return a list with at most
 * that one entry.
 */
package oracle.dbtools.migration.capture;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.workbench.core.ui.quickmigrate.PlatformDatabaseListProvider;
import oracle.dbtools.raptor.utils.Connections;

/**
 * An Access database is one file: its name (without extension) is the one database, online the file the
 * connection opens (its catalog), offline the exporter's .xml.
 */
public class AccessDatabaseListProvider implements PlatformDatabaseListProvider
{
    public ArrayList<String> getAvailableOnlineDatabaseList(String connName)
    {
        ArrayList<String> result = new ArrayList<String>();
        try
        {
            // The catalog of an Access connection is the path of the opened file; a null catalog
            // leaves the list empty.
            String catalog = Connections.getInstance().getConnection(connName).getCatalog();
            if (catalog != null)
            {
                result.add(baseName(catalog));
            }
        }
        catch (Exception e)
        {
            // Any failure, such as an unknown connection name, is logged as a warning and an empty
            // list is returned.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getLocalizedMessage(), e);
        }
        return result;
    }

    public ArrayList<String> getAvailableOfflineDatabaseList(String xmlFile)
    {
        ArrayList<String> result = new ArrayList<String>();
        // A missing path, or one that is not a regular file, gives an empty list.
        if (xmlFile != null && new File(xmlFile).isFile())
        {
            result.add(baseName(xmlFile));
        }
        return result;
    }

    private static String baseName(String path)
    {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 cuts only a real extension: "Sales.mdb" gives "Sales", while ".mdb" and "Sales"
        // stay as they are.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public boolean isSystemDatabase(String database)
    {
        // An Access file has no system databases, so nothing is filtered out.
        return false;
    }
}
