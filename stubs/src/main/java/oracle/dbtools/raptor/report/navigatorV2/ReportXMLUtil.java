// Stand-in for SQL Developer's report file reader (oracle.dbtools.raptor.report.navigatorV2); the stand-in has no reports navigator, so reading adds nothing.
package oracle.dbtools.raptor.report.navigatorV2;

import java.io.Reader;
import oracle.ide.model.DefaultContainer;

public class ReportXMLUtil {
    public void parseXML(DefaultContainer parent, Reader reader, boolean userReports) {
    }

    public void parseXML(DefaultContainer parent, Reader reader, boolean userReports, String path) {
    }
}
