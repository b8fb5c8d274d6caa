// Stand-in for the IDE host API (oracle.ide.net): selects the entries URLFileSystem.list returns.
package oracle.ide.net;

import java.net.URL;

public interface URLFilenameFilter {
    boolean accept(URL dir, String name);
}
