// Stand-in for the IDE host API (oracle.ide.net): a text field holding a file path, read back as a URL.
package oracle.ide.net;

import javax.swing.JTextField;

public class URLTextField extends JTextField {
    public java.net.URL getURL() {
        String t = getText().trim();
        return t.isEmpty() ? null : URLFactory.newFileURL(t);
    }
}
