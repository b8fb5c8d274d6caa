// Stand-in for Oracle's SQL value types (oracle.sql): an Oracle NUMBER value.
package oracle.sql;

import java.math.BigDecimal;

public class NUMBER {
    private final BigDecimal m_value;

    public NUMBER(Number value) {
        m_value = new BigDecimal(value.toString());
    }

    public int intValue() {
        return m_value.intValue();
    }

    public long longValue() {
        return m_value.longValue();
    }

    public BigDecimal bigDecimalValue() {
        return m_value;
    }

    public String toString() {
        return m_value.toPlainString(); // Oracle prints a NUMBER plainly (10, not 1E+1)
    }
}
