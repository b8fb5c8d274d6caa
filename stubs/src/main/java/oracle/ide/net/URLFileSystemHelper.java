// Stand-in for the IDE host API (oracle.ide.net): file-system operations for the URLs of one protocol (default: java.net).
package oracle.ide.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class URLFileSystemHelper {
    public boolean isReadOnly(URL url) {
        return true;
    }

    public boolean canWrite(URL url) {
        return false;
    }

    public InputStream openInputStream(URL url) throws IOException {
        return url.openStream();
    }

    public Reader createReader(URL url, String encoding) throws IOException {
        InputStream in = openInputStream(url);
        return encoding == null ? new InputStreamReader(in) : new InputStreamReader(in, encoding);
    }
}
