/*
 * Wraps a long database ID as a value object whose equality and hash depend only on that number,
 * so equal IDs match in maps and sets.
 */
package oracle.dbtools.metadata.persistence;

/**
 * A DBObjectId is a unique identifier for a DBObject
 *
 */
public class DBObjectId {
	private long m_id;

	public DBObjectId(long id) {
		setId(id);
	}

	public long getId() {
		return m_id;
	}

	private void setId(long id) {
		this.m_id = id;
	}

	@Override
	public String toString() {
		return Long.toString(m_id);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the high 32 bits into the low ones, as Long.hashCode does, then adds 31, so ID 5
		// hashes to 36.
		result = prime * result + (int) (m_id ^ (m_id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DBObjectId other = (DBObjectId) obj;
		if (m_id != other.m_id)
			return false;
		return true;
	}

}
