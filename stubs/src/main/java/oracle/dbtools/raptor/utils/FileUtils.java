// Stand-in for SQL Developer's file helpers (oracle.dbtools.raptor.utils): lists the class-path resources of a package.
package oracle.dbtools.raptor.utils;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class FileUtils {
    private FileUtils() {
    }

    /** URLs of the files directly in the package (directories and jars on the class path) whose names end with the suffix. */
    public static List<URL> getFilesInPackage(String pkg, String suffix) throws IOException {
        String path = pkg.replace('.', '/');
        List<URL> result = new ArrayList<>();
        for (URL root : Collections.list(FileUtils.class.getClassLoader().getResources(path))) {
            if ("file".equals(root.getProtocol())) {
                File[] files = new File(URLDecoder.decode(root.getPath(), StandardCharsets.UTF_8)).listFiles();
                for (File f : files == null ? new File[0] : files)
                    if (f.isFile() && f.getName().endsWith(suffix))
                        result.add(f.toURI().toURL());
            } else if ("jar".equals(root.getProtocol())) {
                JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                    String name = e.nextElement().getName();
                    if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0 && name.endsWith(suffix))
                        result.add(new URL(root, name.substring(path.length() + 1)));
                }
            }
        }
        return result;
    }
}
