// Stand-in for the IDE host API (oracle.ide.net): makes URLs, also of the IDE's own protocols (e.g. sqldev.migration).
package oracle.ide.net;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class URLFactory {
    // for IDE protocols no installed factory knows: reading goes through their URLFileSystemHelper
    private static final URLStreamHandler s_handler = new URLStreamHandler() {
        protected URLConnection openConnection(URL u) throws IOException {
            throw new IOException("No stream for " + u);
        }
    };

    private URLFactory() {
    }

    public static URL newURL(String protocol, String path) {
        try {
            return new URL(protocol, "", -1, path);
        } catch (MalformedURLException e) {
            try {
                return new URL(protocol, "", -1, path, s_handler);
            } catch (MalformedURLException e2) {
                throw new IllegalArgumentException(path, e2);
            }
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
