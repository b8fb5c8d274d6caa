/*
 * Holds one key and value string pair whose identity is its content: equals and hashCode both
 * compare key and value, and treat null as an ordinary value, so two properties with the same pair
 * count as one in hash-based collections.
 */
package oracle.dbtools.metadata.persistence;

/**
 * An AdditionalProperty is a container for an arbitrary key - value pair.
 *
 */

public class AdditionalProperty {
	private String m_key;
	private String m_value;

	public AdditionalProperty(String key, String value) {
		setKey(key);
		setValue(value);
	}

	public String getKey() {
		return m_key;
	}

	protected void setKey(String key) {
		this.m_key = key;
	}

	public String getValue() {
		return m_value;
	}

	protected void setValue(String value) {
		this.m_value = value;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each field is folded in with the 31 multiplier and a null field adds 0, so a property
		// with null key and null value hashes to 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + ((m_key == null) ? 0 : m_key.hashCode());
		result = prime * result + ((m_value == null) ? 0 : m_value.hashCode());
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
		AdditionalProperty other = (AdditionalProperty) obj;
		if (m_key == null) {
			if (other.m_key != null)
				return false;
		} else if (!m_key.equals(other.m_key))
			return false;
		if (m_value == null) {
			if (other.m_value != null)
				return false;
		} else if (!m_value.equals(other.m_value))
			return false;
		return true;
	}
	
	

}
