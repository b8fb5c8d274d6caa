package oracle.dbtools.metadata.persistence;

/***
 * Holds a sql statement and whether it uses text format
 */
public class SQLString {

	private String m_sql;
	private boolean m_useTextFormat; 
	
	
	
	/***
	 * @return the m_sql
	 */
	public String getSql() {
		return m_sql;
	}



	/**
	 * @param sql the m_sql to set
	 */
	public void setSql(String sql) {
		this.m_sql = sql;
	}



	/**
	 * @return the m_useTextFormat
	 */
	public boolean isUseTextFormat() {
		return m_useTextFormat;
	}



	/**
	 * @param useTextFormat the m_useTextFormat to set
	 */
	public void setUseTextFormat(boolean useTextFormat) {
		this.m_useTextFormat = useTextFormat;
	}



	/**
	 * The class only carries the SQL text and the flag together. Neither value is checked or
	 * interpreted here.
	 */
	public SQLString(String sql, boolean useTextFormat)
	{
		super();
		setSql(sql);
		setUseTextFormat(useTextFormat);
	}
	
	
	
}
