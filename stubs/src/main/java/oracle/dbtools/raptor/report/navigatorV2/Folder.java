// Stand-in for SQL Developer's report folder (oracle.dbtools.raptor.report.navigatorV2); no job runs through it.
package oracle.dbtools.raptor.report.navigatorV2;

public class Folder {
    private final String m_name;

    public Folder(String name, String description) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}
