// Stand-in for the IDE host API (oracle.ide.net): a chooser filter by a wildcard pattern such as "*.ocp".
package oracle.ide.net;

import java.io.File;
import java.util.regex.Pattern;
import javax.swing.filechooser.FileFilter;

public class WildcardURLFilter extends FileFilter {
    private final Pattern m_pattern;
    private final String m_description;

    public WildcardURLFilter(String wildcard, boolean caseSensitive, String description) {
        String regex = ("\\Q" + wildcard + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
        m_pattern = Pattern.compile(regex, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
        m_description = description;
    }

    public boolean accept(File f) {
        return f.isDirectory() || m_pattern.matcher(f.getName()).matches();
    }

    public String getDescription() {
        return m_description;
    }
}
