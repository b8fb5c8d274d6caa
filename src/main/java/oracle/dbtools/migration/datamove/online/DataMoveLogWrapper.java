/*
 * Mutable holder for one log entry: its level, message, message parameters and counter, plus the
 * metadata schema, table and column the entry concerns. Every field starts as null or zero and is
 * set only through its setter. Nothing is validated or copied, so getParameters returns the very
 * array that was passed to setParameters.
 */
package oracle.dbtools.migration.datamove.online;

import java.util.logging.Level;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;

public class DataMoveLogWrapper
{
	private Level m_level;
	private String m_message;
	private MdTable m_table;
	private MdSchema m_schema;
	private MdColumn m_column;
	private Object[] m_parameters;
	private int m_counter;
	
	public DataMoveLogWrapper()
	{
		
	}

	public MdColumn getColumn() {
		return m_column;
	}

	public void setColumn(MdColumn column) {
		m_column = column;
	}


	public Level getLevel() {
		return m_level;
	}


	public void setLevel(Level level) {
		m_level = level;
	}


	public String getMessage() {
		return m_message;
	}


	public void setMessage(String message) {
		m_message = message;
	}


	public MdSchema getSchema() {
		return m_schema;
	}


	public void setSchema(MdSchema schema) {
		m_schema = schema;
	}


	public MdTable getTable() {
		return m_table;
	}


	public void setTable(MdTable table) {
		m_table = table;
	}


	public Object[] getParameters() {
		return m_parameters;
	}


	public void setParameters(Object[] parameters) {
		m_parameters = parameters;
	}
	
	public int getCounter() {
		return m_counter;
	}
	
	public void setCounter(int counter) {
		this.m_counter = counter;
	}

	
}
