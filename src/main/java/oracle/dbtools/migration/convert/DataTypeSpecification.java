/*
 * Describes a data type as a name with optional precision and scale, and serves as the hash key of
 * the conversion maps. equals and hashCode both upper-case the name, so "varchar2(10)" and
 * "VARCHAR2(10)" are the same key, while precision and scale must match exactly, null only
 * matching null.
 */
package oracle.dbtools.migration.convert;

import java.util.Locale;
import java.util.Objects;

/**
 * A data type name with optional precision and scale. Equal (and usable as a map key) when the names match
 * ignoring case and the precision and scale are the same.
 */
public class DataTypeSpecification {
    private String m_name;
    private Integer m_precision;
    private Integer m_scale;

    public DataTypeSpecification(String name) {
        this(name, null, null);
    }

    public DataTypeSpecification(String name, Integer precision, Integer scale) {
        m_name = name;
        m_precision = precision;
        m_scale = scale;
    }

    public String getName() {
        return m_name;
    }

    public Integer getPrecision() {
        return m_precision;
    }

    /**
     * Precision and scale are part of the hash, so changing them on an object already stored as a
     * map key makes it unreachable in that map.
     */
    public void setPrecision(Integer precision) {
        m_precision = precision;
    }

    public Integer getScale() {
        return m_scale;
    }

    public void setScale(Integer scale) {
        m_scale = scale;
    }

    public boolean hasPrecision() {
        return m_precision != null;
    }

    public boolean hasScale() {
        return m_scale != null;
    }

    private String upperName() {
        // The English locale keeps case folding the same whatever the default locale is; a Turkish
        // default, for instance, upper-cases 'i' differently.
        return m_name == null ? null : m_name.toUpperCase(Locale.ENGLISH);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DataTypeSpecification)) {
            return false;
        }
        DataTypeSpecification other = (DataTypeSpecification) obj;
        return Objects.equals(upperName(), other.upperName()) && Objects.equals(m_precision, other.m_precision)
            && Objects.equals(m_scale, other.m_scale);
    }

    @Override
    public int hashCode() {
        return Objects.hash(upperName(), m_precision, m_scale);
    }

    @Override
    public String toString() {
        // Gives "NUMBER" without precision, "NUMBER(10)" with precision only and "NUMBER(10, 2)"
        // with both; a scale without a precision is not printed.
        if (m_precision == null) {
            return m_name;
        }
        return m_name + "(" + m_precision + (m_scale == null ? "" : ", " + m_scale) + ")";
    }
}
