// Stand-in for the Oracle JDBC driver (oracle.jdbc): the type codes the project passes to registerOutParameter.
package oracle.jdbc;

import java.sql.Types;

public class OracleTypes {
    public static final int INTEGER = Types.INTEGER;
}
