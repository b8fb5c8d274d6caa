// Stand-in for the IDE host API (oracle.ide.net): file operations on URLs, through the helper registered for the protocol.
package oracle.ide.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class URLFileSystem {
    private static final Map<String, URLFileSystemHelper> s_helpers = new ConcurrentHashMap<>();
    private static final URLFileSystemHelper s_default = new URLFileSystemHelper();

    private URLFileSystem() {
    }

    public static void registerHelper(String protocol, URLFileSystemHelper helper) {
        s_helpers.put(protocol, helper);
    }

    private static URLFileSystemHelper getHelper(URL url) {
        return s_helpers.getOrDefault(url.getProtocol(), s_default);
    }

    public static InputStream openInputStream(URL url) throws IOException {
        return getHelper(url).openInputStream(url);
    }

    /**
     * This stub writes and lists through java.io.File for any URL and bypasses the registered
     * helpers. The IDE's URLFileSystem sends these operations to the helper for the URL's
     * protocol.
     */
    public static OutputStream openOutputStream(URL url) throws IOException {
        File f = toFile(url);
        f.getParentFile().mkdirs();
        return new FileOutputStream(f);
    }

    public static URL[] list(URL dir, URLFilenameFilter filter) {
        List<URL> res = new ArrayList<>();
        String[] names = toFile(dir).list();
        for (String n : names == null ? new String[0] : names)
            if (filter == null || filter.accept(dir, n))
                res.add(URLFactory.newFileURL(new File(toFile(dir), n).getPath()));
        return res.toArray(new URL[0]);
    }

    public static String getPath(URL url) {
        return url.getPath();
    }

    public static String getPlatformPathName(URL url) {
        return "file".equals(url.getProtocol()) ? toFile(url).getPath() : url.toString();
    }

    public static boolean isLocalFileSystemCaseSensitive() {
        return !System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    private static File toFile(URL url) {
        try {
            return new File(url.toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            return new File(url.getPath());
        }
    }
}
