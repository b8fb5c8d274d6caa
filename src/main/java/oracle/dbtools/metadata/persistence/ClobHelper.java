/*
 * Carries a character Reader and its length, built from a String, a JDBC Clob or a ready Reader,
 * so text can be passed on without the source object.
 */
package oracle.dbtools.metadata.persistence;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * A ClobHelper wraps the properties of a Clob
 *
 */

public class ClobHelper {
	private Reader m_reader = null;
	private long m_length = 0;

	public ClobHelper(String string) {
		// A null string, like a null Clob, gives a null reader and a length of 0.
		if (string == null) {
			setReader(null);
			setLength(0);
		} else {
			setReader(new StringReader(string));
			// The length counts the string's UTF-16 chars, so "abc" gives 3, the number of chars
			// the StringReader will yield.
			setLength(string.length());
		}

	}

	public ClobHelper(Clob clob) throws SQLException {
		if (clob == null) {
			setReader(null);
			setLength(0);
		} else {
			setReader(clob.getCharacterStream());
			setLength(clob.length());
		}
	}

	public ClobHelper(Reader reader, long length) {
		setReader(reader);
		setLength(length);
	}

	protected void setLength(long length) {
		this.m_length = length;
	}

	protected void setReader(Reader reader) {
		this.m_reader = reader;
	}

	public long getLength() {
		return m_length;
	}

	public Reader getReader() {
		return m_reader;
	}
}
