// Stand-in for the Oracle JDBC driver (oracle.jdbc): the Oracle extensions of CallableStatement the project calls
// (callable statements of OracleDriver connections implement it; see OracleProxy for how ARRAYs travel).
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.ARRAY;

public interface OracleCallableStatement extends OraclePreparedStatement, CallableStatement {
    void setARRAY(int parameterIndex, ARRAY value) throws SQLException;

    ARRAY getARRAY(int parameterIndex) throws SQLException;
}
