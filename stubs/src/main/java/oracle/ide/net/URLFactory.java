// Stand-in for the IDE host API (oracle.ide.net): makes URLs, also of the IDE's own protocols (e.g. sqldev.migration).
package oracle.ide.net;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class URLFactory {
    // IDE protocols have no stream of their own: reading goes through their URLFileSystemHelper
    private static final URLStreamHandler s_handler = new URLStreamHandler() {
        protected URLConnection openConnection(URL u) throws IOException {
            throw new IOException("No stream for " + u);
        }
    };

    private URLFactory() {
    }

    public static URL newURL(String protocol, String path) {
        try {
            if ("file".equals(protocol) || "http".equals(protocol) || "jar".equals(protocol))
                return new URL(protocol, "", path);
            return new URL(protocol, "", -1, path.startsWith("/") ? path : "/" + path, s_handler);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(path, e);
        }
    }

    public static URL newFileURL(String path) {
        try {
            return new File(path).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(path, e);
        }
    }
}
