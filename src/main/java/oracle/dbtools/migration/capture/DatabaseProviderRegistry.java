package oracle.dbtools.migration.capture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.migration.workbench.core.ui.quickmigrate.PlatformDatabaseListProvider;

/**
 * Registry of database list providers for the supported source platforms,
 * keyed by vendor name and filled once in a static initializer.
 */
public class DatabaseProviderRegistry
{
    /**
     * Lookups are exact and case-sensitive, so a vendor must match one of the names put below, for
     * example "Microsoft SQL Server". The map is only filled in the static initializer.
     */
    private static Map<String, PlatformDatabaseListProvider> _registry = new HashMap<String, PlatformDatabaseListProvider>();
    
    // static initializer
    static 
    {
        // NOTE :: Add a provider here
        _registry.put("MSAccess", new AccessDatabaseListProvider());
        _registry.put("Sybase", new SybaseDatabaseListProvider());
        _registry.put("Microsoft SQL Server", new MSSqlServerDatabaseListProvider());
        _registry.put("DB2", new DB2DatabaseListProvider());
        _registry.put("MySQL", new MySQLDatabaseListProvider());
        _registry.put("Teradata", new TeradataDatabaseListProvider());
    }

    /**
     * returns available databases through an online connection
     * @param vendor
     * @param completeFilePath
     * @return
     */
    public static Collection<String> getAvailableDBListOnline(
            String vendor, String completeFilePath
            )
    {
        Collection<String> coll  = null; 
        
        // A null or blank vendor, or one with no provider, returns null rather than an empty
        // collection.
        if ((vendor != null) && (vendor.trim().length() > 0))
        {
            PlatformDatabaseListProvider provider = _registry.get(vendor);
            
            if (provider != null)
            {
                ArrayList<String> dbs = provider.getAvailableOnlineDatabaseList(completeFilePath);
                
                // Callers get a read-only view of the provider's list. A null list from the
                // provider is passed through as null.
                coll = (dbs != null) ? Collections.unmodifiableCollection(dbs) : null;
            }
        }
        
        return coll;
    }

    /**
     * returns available databases in an offline backup
     * 
     * @param vendor
     * @param backupLocation
     * @return
     */
    public static Collection<String> getAvailableDBListOffline(String vendor, String backupLocation)
    {
        Collection<String> coll = null;
        
        if ((vendor != null) && (vendor.trim().length() > 0))
        {
            PlatformDatabaseListProvider provider = _registry.get(vendor);
            
            if (provider != null)
            {
                ArrayList<String> dbs = provider.getAvailableOfflineDatabaseList(backupLocation);
                
                coll = (dbs != null) ? Collections.unmodifiableCollection(dbs) : null;
            }
        }
        
        return coll;
    }

    /**
     * Remove all system objects / sample objects etc from catalog
     * @param vendor
     * @param dbs
     */
    public static void bleachSystemObjects(String vendor, Collection<String> dbs)
    {
        // A null or blank vendor, or one with no provider, leaves dbs untouched.
        if ((vendor != null) && (vendor.trim().length() > 0))
        {
            PlatformDatabaseListProvider provider = _registry.get(vendor);
            
            if (provider != null)
            {
                // remove all system objects
                String temp = null;
                // dbs must be non-null and its iterator must support remove, since system
                // databases are dropped in place.
                Iterator<String> iter = dbs.iterator();

                while (iter.hasNext())
                {
                    temp = iter.next();                    
                    if (provider.isSystemDatabase(temp))
                    {    
                        iter.remove();
                    }
                }
            }
        }
    }
}
