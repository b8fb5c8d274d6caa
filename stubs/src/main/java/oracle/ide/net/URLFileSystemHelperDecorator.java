// Stand-in for the IDE host API (oracle.ide.net): a helper passing its calls to another helper.
package oracle.ide.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

public class URLFileSystemHelperDecorator extends URLFileSystemHelper {
    private final URLFileSystemHelper m_delegate;

    public URLFileSystemHelperDecorator(URLFileSystemHelper delegate) {
        m_delegate = delegate;
    }

    public InputStream openInputStream(URL url) throws IOException {
        return m_delegate.openInputStream(url);
    }

    public Reader createReader(URL url, String encoding) throws IOException {
        return m_delegate.createReader(url, encoding);
    }
}
