// Stand-in for SQL Developer's NLS settings (oracle.dbtools.raptor.nls): Oracle's default date format DD-MON-RR.
package oracle.dbtools.raptor.nls;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import oracle.sql.DATE;

public class OracleNLSProvider extends NLSProvider {
    /** A date format that also parses into Oracle DATE values. */
    public static class OraDATEFormat extends SimpleDateFormat {
        OraDATEFormat() {
            super("dd-MMM-yy", Locale.ENGLISH);
        }

        public DATE parseDATE(String text, ParsePosition pos) {
            Date d = parse(text, pos);
            return d == null ? null : new DATE(d);
        }
    }

    public OraDATEFormat getOraDATEFormat() {
        return new OraDATEFormat();
    }
}
