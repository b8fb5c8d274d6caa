/*
 * Record for one stored-program row: after the schema-level columns, it reads the program id, type
 * and name and the PACKAGE_ID_FK id from the same row. Every column the ancestors read must also
 * be in the query, since a JDBC getter throws SQLException for an unknown label and the record is
 * then not built.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MgvAllStoredProgramsRec extends MgvAllSchemasRec {
	public MgvAllStoredProgramsRec(
			final ResultSet resultSet) throws SQLException {
		super(resultSet);
		
		final long storedProgramId = resultSet.getLong("STORED_PROGRAM_ID");
		
		if (resultSet.wasNull()) {
			setStoredProgramId(null);
		} else {
			setStoredProgramId(new DBObjectId(storedProgramId));
		}
		
		// The label is PROGRAMTYPE, with no underscore, unlike the other columns read here.
		final String programType = resultSet.getString("PROGRAMTYPE");
		
		if (resultSet.wasNull()) {
			setProgramType(null);
		} else {
			setProgramType(programType);
		}
		
		final String programName = resultSet.getString("STORED_PROGRAM_NAME");
		
		if (resultSet.wasNull()) {
			setProgramName(null);
		} else {
			setProgramName(programName);
		}
		
		// A NULL in PACKAGE_ID_FK gives a null package id rather than an id of 0, because getLong
		// returns 0 for NULL.
		final long packageId = resultSet.getLong("PACKAGE_ID_FK");
		
		if (resultSet.wasNull()) {
			setPackageId(null);
		} else {
			setPackageId(new DBObjectId(packageId));
		}
	}
	protected void setPackageId(DBObjectId m_packageId) {
		this.m_packageId = m_packageId;
	}
	protected void setProgramName(String m_programName) {
		this.m_programName = m_programName;
	}
	protected void setProgramType(String m_programType) {
		this.m_programType = m_programType;
	}
	protected void setStoredProgramId(DBObjectId m_storedProgramId) {
		this.m_storedProgramId = m_storedProgramId;
	}

	private DBObjectId m_storedProgramId;
	public DBObjectId getPackageId() {
		return m_packageId;
	}
	private String m_programType;
	public String getProgramName() {
		return m_programName;
	}
	private String m_programName;
	private DBObjectId m_packageId;
	public String getProgramType() {
		return m_programType;
	}
	public DBObjectId getStoredProgramId() {
		return m_storedProgramId;
	}
}
