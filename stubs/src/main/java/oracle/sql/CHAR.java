// Stand-in for Oracle's SQL value types (oracle.sql): an Oracle character value.
package oracle.sql;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CHAR {
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

    private final String m_value;

    public CHAR(String value, Charset charset) {
        m_value = value;
    }

    public String getString() {
        return m_value;
    }

    public String stringValue() {
        return m_value;
    }

    public String toString() {
        return m_value;
    }
}
