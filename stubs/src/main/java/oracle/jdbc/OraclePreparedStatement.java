// Stand-in for the Oracle JDBC driver (oracle.jdbc): the Oracle extensions of PreparedStatement the project calls
// (statements of OracleDriver connections implement it; see OracleProxy).
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.sql.NUMBER;

public interface OraclePreparedStatement extends PreparedStatement {
    short FORM_NCHAR = 2;

    /** Statements run at once here: there is no batch to collect. */
    void setExecuteBatch(int batchSize) throws SQLException;

    int sendBatch() throws SQLException;

    void setFormOfUse(int parameterIndex, short form) throws SQLException;

    void setNUMBER(int parameterIndex, NUMBER value) throws SQLException;
}
