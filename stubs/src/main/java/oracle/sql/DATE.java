// Stand-in for Oracle's SQL value types (oracle.sql): an Oracle DATE value (date and time of day).
package oracle.sql;

import java.sql.Date;

public class DATE {
    private final java.util.Date m_value;

    public DATE(java.util.Date value) {
        m_value = value;
    }

    public Date dateValue() {
        return new Date(m_value.getTime());
    }

    public String toString() {
        return new java.sql.Timestamp(m_value.getTime()).toString();
    }
}
