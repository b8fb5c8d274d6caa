// Stand-in for SQL Developer's driver loading (oracle.dbtools.raptor.conntypes): a class loader over the third-party driver path.
package oracle.dbtools.raptor.conntypes;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import oracle.dbtools.raptor.config.DBConfig;

public final class RaptorClassLoader {
    private RaptorClassLoader() {
    }

    /** The loader for the given driver class: the class path first, then the jars saved by DBConfig. */
    public static ClassLoader findClassLoader(String driverClass) {
        ClassLoader parent = RaptorClassLoader.class.getClassLoader();
        List<URL> urls = new ArrayList<>();
        for (URL u : DBConfig.getInstance().getThirdPartyPath().getEntries()) {
            String s = u.toString();
            try {
                // "jar:file:/x.jar!/" as saved by the driver command
                urls.add(s.startsWith("jar:") && s.endsWith("!/") ? new URL(s.substring(4, s.length() - 2)) : u);
            } catch (MalformedURLException e) {
                urls.add(u);
            }
        }
        return urls.isEmpty() ? parent : new URLClassLoader(urls.toArray(new URL[0]), parent);
    }
}
