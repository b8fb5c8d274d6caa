// Stand-in for the IDE host API (oracle.ide.net): a chooser filter by file extensions.
package oracle.ide.net;

import java.io.File;
import javax.swing.filechooser.FileFilter;

public class DefaultURLFilter extends FileFilter {
    private final String m_description;
    private final String[] m_extensions;

    public DefaultURLFilter(String description, String[] extensions) {
        m_description = description;
        m_extensions = extensions;
    }

    public boolean accept(File f) {
        if (f.isDirectory())
            return true;
        for (String e : m_extensions)
            if (f.getName().toLowerCase().endsWith("." + e.toLowerCase()))
                return true;
        return false;
    }

    public String getDescription() {
        return m_description;
    }
}
