package oracle.dbtools.metadata.persistence;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A CloseableResultSet wraps a resultset and a preparedstatement.
 * 
 * 
 */

public class CloseableResultSet {

	private Statement m_statement;
	private ResultSet m_resultSet;

	public CloseableResultSet(Statement statement, ResultSet rs) {
		setStatement(statement);
		setResultSet(rs);
	}

	/**
	 * The result set is closed before its statement. Each close has its own catch, so a failure on
	 * the first still lets the second run; null members are skipped.
	 */
	public void close() {
		try {
			if (m_resultSet != null) {
				m_resultSet.close();
			}
		} catch (SQLException e) { // ok
		}
		try {
			if (m_statement != null) {
				m_statement.close();
			}
		} catch (SQLException e) { // ok
		}
	}
	
	/**
	 * Static form for callers holding a statement and result set without a wrapper; either may be
	 * null, and close failures are ignored.
	 */
	public static void close(Statement statement, ResultSet resultSet)  {
		try {
			if (resultSet != null) {
				resultSet.close();
			}
		} catch (SQLException e) { // ok
		}
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException e) { // ok
		}
	}

	/**
	 * @return Returns the resultSet.
	 */
	public ResultSet getResultSet() {
		return m_resultSet;
	}

	/**
	 * @param resultSet
	 *            The resultSet to set.
	 */
	private void setResultSet(ResultSet resultSet) {
		this.m_resultSet = resultSet;
	}

	/**
	 * @return Returns the preparedStatement.
	 */
	public Statement getStatement() {
		return m_statement;
	}

	/**
	 * @param preparedStatement
	 *            The preparedStatement to set.
	 */
	private void setStatement(Statement preparedStatement) {
		this.m_statement = preparedStatement;
	}

}
