// Stand-in for Oracle's SQL value types (oracle.sql): an object-type value, held as its attributes.
// Bound through OracleDriver as the Object[] of its attributes (H2 JAVA_OBJECT; see oracle.jdbc.OracleProxy), e.g.
// MIGR_FILTER = {Integer filterType, String objectType, Long[] objectIds, String[] names, String whereClause}.
package oracle.sql;

import java.sql.Connection;

public class STRUCT extends Datum {
    private final Object[] m_attributes;

    public STRUCT(StructDescriptor descriptor, Connection conn, Object[] attributes) {
        m_attributes = attributes;
    }

    public Object[] getAttributes() {
        return m_attributes;
    }
}
