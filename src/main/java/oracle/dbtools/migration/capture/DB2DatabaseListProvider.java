/*
 * Both lookups drop names that isSystemDatabase matches. Online reads the JDBC schema list of the
 * named connection; offline reads the sub-directories beside the given capture file.
 */
package oracle.dbtools.migration.capture;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.workbench.core.ui.quickmigrate.PlatformDatabaseListProvider;
import oracle.dbtools.raptor.utils.Connections;

/**
 * DB2 schemas are captured as databases: online the schemas of the connected database, offline one
 * sub-directory of the capture output per schema.
 */
public class DB2DatabaseListProvider implements PlatformDatabaseListProvider
{
    public ArrayList<String> getAvailableOnlineDatabaseList(String connName)
    {
        ArrayList<String> result = new ArrayList<String>();
        // try-with-resources closes the schema result set; the connection from Connections stays
        // open.
        try (ResultSet rs = Connections.getInstance().getConnection(connName).getMetaData().getSchemas())
        {
            while (rs.next())
            {
                // Trimmed before the system check so that blank-padded names still match.
                String schema = rs.getString("TABLE_SCHEM").trim();
                if (!isSystemDatabase(schema))
                {
                    result.add(schema);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and the schemas collected so far are returned.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getLocalizedMessage(), e);
        }
        return result;
    }

    public ArrayList<String> getAvailableOfflineDatabaseList(String ocpFile)
    {
        ArrayList<String> result = new ArrayList<String>();
        // getAbsoluteFile gives a bare file name such as "db2.ocp" a parent directory; a null path
        // yields no directories.
        File[] dirs = ocpFile == null ? null : new File(ocpFile).getAbsoluteFile().getParentFile().listFiles(File::isDirectory);
        // The null check covers a directory listing that failed.
        for (int i = 0; dirs != null && i < dirs.length; i++)
        {
            if (!isSystemDatabase(dirs[i].getName()))
            {
                result.add(dirs[i].getName());
            }
        }
        return result;
    }

    public boolean isSystemDatabase(String schema)
    {
        String name = schema.toUpperCase();
        // Matching is a prefix test, so "SYSIBM" and also "SYSTEMS_APP" are excluded, as are
        // exactly NULLID and SQLJ.
        return name.startsWith("SYS") || name.equals("NULLID") || name.equals("SQLJ");
    }
}
