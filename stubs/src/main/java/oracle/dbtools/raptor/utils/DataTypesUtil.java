// Stand-in for SQL Developer's data type helpers (oracle.dbtools.raptor.utils): a column value as text.
package oracle.dbtools.raptor.utils;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;

public final class DataTypesUtil {
    private DataTypesUtil() {
    }

    public static String stringValue(Object value, Connection conn) {
        try {
            return value instanceof Clob ? ((Clob) value).getSubString(1, (int) ((Clob) value).length()) : String.valueOf(value);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
