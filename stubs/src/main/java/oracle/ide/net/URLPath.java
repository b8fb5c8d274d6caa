// Stand-in for the IDE host API (oracle.ide.net): an ordered list of URLs (e.g. the third-party driver path).
package oracle.ide.net;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class URLPath {
    private final List<URL> m_entries = new ArrayList<>();

    public URLPath(URL[] entries) {
        add(entries);
    }

    public void add(URL[] entries) {
        if (entries != null)
            for (URL u : entries)
                if (!m_entries.contains(u))
                    m_entries.add(u);
    }

    public URL[] getEntries() {
        return m_entries.toArray(new URL[0]);
    }
}
