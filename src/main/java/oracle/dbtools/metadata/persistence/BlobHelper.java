/*
 * Carries a binary stream and its byte length, taken from a JDBC Blob or supplied directly, so
 * callers can read or bind the data without holding the Blob itself.
 */
package oracle.dbtools.metadata.persistence;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * A BlobHelper wraps the properties of a blob
 *
 */

public class BlobHelper {
	private InputStream m_inputStream = null;
	private long m_length = 0;

	public BlobHelper(Blob blob) throws SQLException {
		// A null Blob does not fail; it yields a null stream and a length of 0, so callers see a
		// null stream.
		if (blob == null) {
			setInputStream(null);
			setLength(0);
		} else {
			setInputStream(blob.getBinaryStream());
			setLength(blob.length());
		}
	}

	public BlobHelper(InputStream is, long length) {
		setInputStream(is);
		setLength(length);
	}

	protected void setLength(long length) {
		this.m_length = length;
	}

	protected void setInputStream(InputStream inputStream) {
		this.m_inputStream = inputStream;
	}

	public long getLength() {
		return m_length;
	}

	public InputStream getInputStream() {
		return m_inputStream;
	}
}
