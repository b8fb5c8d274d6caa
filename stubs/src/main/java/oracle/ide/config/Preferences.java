// Stand-in for the IDE host API (oracle.ide.config): the user's preferences tree, kept in <settings dir>/preferences.properties.
package oracle.ide.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import oracle.ide.Ide;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.ListStructure;
import oracle.javatools.data.PropertyStorage;

public final class Preferences implements PropertyStorage {
    private static Preferences s_instance;
    private final HashStructure m_root = new HashStructure();

    public static synchronized Preferences getPreferences() {
        if (s_instance == null) {
            s_instance = new Preferences();
            s_instance.load();
        }
        return s_instance;
    }

    public HashStructure getProperties() {
        return m_root;
    }

    private static File file() {
        return new File(Ide.getUserSettingsDirectory(), "preferences.properties");
    }

    // keys are paths "a/b/c"; list items are "a/b[i]"; '%', '/' and '[' in names are escaped
    private static String escape(String name) {
        return name.replace("%", "%25").replace("/", "%2F").replace("[", "%5B");
    }

    private static String unescape(String name) {
        return name.replace("%5B", "[").replace("%2F", "/").replace("%25", "%");
    }

    private void load() {
        File f = file();
        if (!f.exists())
            return;
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(f.toPath())) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + f, e);
        }
        for (String key : new java.util.TreeSet<>(p.stringPropertyNames())) {
            String[] parts = key.split("/");
            HashStructure h = m_root;
            for (int i = 0; i < parts.length - 1; i++)
                h = h.getOrCreateHashStructure(unescape(parts[i]));
            String last = parts[parts.length - 1];
            int b = last.indexOf('[');
            if (b < 0) {
                h.values().put(unescape(last), p.getProperty(key));
            } else {
                String name = unescape(last.substring(0, b));
                ListStructure ls = h.getListStructure(name);
                if (ls == null) {
                    ls = ListStructure.newInstance();
                    h.putListStructure(name, ls);
                }
                ls.add(p.getProperty(key));
            }
        }
    }

    public synchronized void save() throws IOException {
        Properties p = new Properties();
        flatten(m_root, "", p);
        File f = file();
        f.getParentFile().mkdirs();
        try (OutputStream out = Files.newOutputStream(f.toPath())) {
            p.store(out, "Migration workbench preferences");
        }
    }

    private static void flatten(HashStructure h, String prefix, Properties p) {
        synchronized (h.values()) {
            for (Map.Entry<String, Object> e : h.values().entrySet()) {
                Object v = e.getValue();
                String name = prefix + escape(e.getKey());
                if (v instanceof HashStructure) {
                    flatten((HashStructure) v, name + "/", p);
                } else if (v instanceof ListStructure) {
                    ListStructure ls = (ListStructure) v;
                    for (int i = 0; i < ls.size(); i++)
                        p.setProperty(name + "[" + String.format("%05d", i) + "]", String.valueOf(ls.get(i)));
                } else {
                    p.setProperty(name, String.valueOf(v));
                }
            }
        }
    }
}
