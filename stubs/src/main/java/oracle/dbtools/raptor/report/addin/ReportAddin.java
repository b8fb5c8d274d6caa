// Stand-in for SQL Developer's reports add-in (oracle.dbtools.raptor.report.addin); the stand-in IDE has no reports navigator, so no job runs through it.
package oracle.dbtools.raptor.report.addin;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class ReportAddin {
    public static final String USER_REPORT_FILE = System.getProperty("migration.settings.dir",
        System.getProperty("user.home") + File.separator + ".migration-workbench") + File.separator + "UserReports.xml";

    private ReportAddin() {
    }

    /** Report files other extensions registered: none in the stand-in. */
    public static List<URL> getRegisterReport() {
        return new ArrayList<URL>();
    }
}
