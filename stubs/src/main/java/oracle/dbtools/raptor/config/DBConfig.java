// Stand-in for SQL Developer's database preferences (oracle.dbtools.raptor.config): options and the third-party
// driver path, kept in the "DBConfig" node of the IDE preferences.
package oracle.dbtools.raptor.config;

import java.net.MalformedURLException;
import java.net.URL;
import oracle.ide.config.Preferences;
import oracle.ide.net.URLPath;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.ListStructure;
import oracle.javatools.data.PropertyStorage;

public final class DBConfig {
    private static final String THIRD_PARTY_PATH = "THIRD_PARTY_DRIVERS";
    private static DBConfig s_instance;
    private final HashStructure m_hash;

    private DBConfig(PropertyStorage storage) {
        m_hash = storage.getProperties().getOrCreateHashStructure("DBConfig");
    }

    public static synchronized DBConfig getInstance(PropertyStorage storage) {
        if (s_instance == null)
            s_instance = new DBConfig(storage);
        return s_instance;
    }

    public static DBConfig getInstance() {
        return getInstance(Preferences.getPreferences());
    }

    public URLPath getThirdPartyPath() {
        URLPath path = new URLPath(new URL[0]);
        ListStructure list = m_hash.getListStructure(THIRD_PARTY_PATH);
        if (list != null) {
            for (Object o : list) {
                try {
                    path.add(new URL[] {new URL(o.toString())});
                } catch (MalformedURLException e) {
                    throw new IllegalStateException("Bad driver path entry " + o, e);
                }
            }
        }
        return path;
    }

    public void setThirdPartyPath(URLPath path) {
        ListStructure list = ListStructure.newInstance();
        for (URL u : path.getEntries())
            list.add(u.toString());
        m_hash.putListStructure(THIRD_PARTY_PATH, list);
    }

    public boolean getBoolean(String key) {
        return m_hash.getBoolean(key);
    }

    public void putBoolean(String key, boolean value) {
        m_hash.putBoolean(key, value);
    }

    public String getString(String key) {
        return m_hash.getString(key);
    }
}
