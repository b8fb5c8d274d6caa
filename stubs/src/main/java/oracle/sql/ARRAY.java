// Stand-in for Oracle's SQL value types (oracle.sql): a collection of object-type values (STRUCTs).
// Bound through OracleDriver as an Object[] of the elements' attribute arrays (H2 JAVA_OBJECT; see
// oracle.jdbc.OracleProxy): MIGR_FILTER_SET = Object[] of MIGR_FILTER attribute arrays; a function returning
// NAME_AND_COUNT_ARRAY returns (as java.lang.Object) an Object[] of {String name, BigDecimal count}.
package oracle.sql;

import java.sql.Connection;

public class ARRAY extends Datum {
    private final Datum[] m_elements;

    /** Elements are STRUCTs or attribute arrays (Object[]). */
    public ARRAY(ArrayDescriptor descriptor, Connection conn, Object[] elements) {
        m_elements = new Datum[elements.length];
        for (int i = 0; i < elements.length; i++)
            m_elements[i] = elements[i] instanceof Datum ? (Datum) elements[i] : new STRUCT(null, conn, (Object[]) elements[i]);
    }

    public Datum[] getOracleArray() {
        return m_elements;
    }
}
