/*
 * Reports that no object of the given class exists for an id. The class name and numeric id,
 * captured at construction, fill arguments 0 and 1 of a localized message.
 */
package oracle.dbtools.metadata.persistence;

import java.text.MessageFormat;

public class NoSuchObjectException extends Exception {
	private String m_className;

	private long m_id;

	public NoSuchObjectException(
			PersistableObject obj,
			DBObjectId id) {
		m_className = obj.getClass().getName();
		m_id = id.getId();
	}

	@Override
	public String getMessage() {
		String result = MessageFormat.format(Messages.getString("NoSuchObjectException.0"), m_className, Long.valueOf(m_id));
		return result;
	}
}
