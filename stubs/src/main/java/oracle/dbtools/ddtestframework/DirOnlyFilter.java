// Stand-in for SQL Developer's test framework file helpers (oracle.dbtools.ddtestframework): accepts directories only.
package oracle.dbtools.ddtestframework;

import java.io.File;
import java.io.FileFilter;

public class DirOnlyFilter implements FileFilter {
    public boolean accept(File f) {
        return f.isDirectory();
    }
}
