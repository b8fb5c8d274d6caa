// Stand-in for Oracle's SQL value types (oracle.sql): the descriptor of an object type; the H2-backed driver
// needs no type information, so it carries none.
package oracle.sql;

import java.sql.Connection;

public class StructDescriptor {
    public static StructDescriptor createDescriptor(String typeName, Connection conn) {
        return new StructDescriptor();
    }
}
