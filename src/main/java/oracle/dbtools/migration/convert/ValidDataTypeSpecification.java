/*
 * Adds to a data type name the bounds a platform allows for its precision and scale and flags for
 * whether each must be given. It is built from the name only, so the inherited precision and scale
 * stay null, and every bound stays null and each flag false until its setter runs.
 */
package oracle.dbtools.migration.convert;

/**
 * A source data type a platform supports, with the ranges its precision and scale may take.
 */
public class ValidDataTypeSpecification extends DataTypeSpecification {
    private Integer m_minPrecision;
    private Integer m_maxPrecision;
    private Integer m_minScale;
    private Integer m_maxScale;
    private boolean m_precisionMandatory;
    private boolean m_scaleMandatory;

    /**
     * Equality ignores the bounds and flags, so this object equals a plain specification with the
     * same name and no precision or scale.
     */
    public ValidDataTypeSpecification(String name) {
        super(name);
    }

    public Integer getMinPrecision() {
        return m_minPrecision;
    }

    public void setMinPrecision(Integer minPrecision) {
        m_minPrecision = minPrecision;
    }

    public Integer getMaxPrecision() {
        return m_maxPrecision;
    }

    public void setMaxPrecision(Integer maxPrecision) {
        m_maxPrecision = maxPrecision;
    }

    public Integer getMinScale() {
        return m_minScale;
    }

    public void setMinScale(Integer minScale) {
        m_minScale = minScale;
    }

    public Integer getMaxScale() {
        return m_maxScale;
    }

    public void setMaxScale(Integer maxScale) {
        m_maxScale = maxScale;
    }

    public boolean isPrecisionMandatory() {
        return m_precisionMandatory;
    }

    public void setPrecisionMandatory(boolean precisionMandatory) {
        m_precisionMandatory = precisionMandatory;
    }

    public boolean isScaleMandatory() {
        return m_scaleMandatory;
    }

    public void setScaleMandatory(boolean scaleMandatory) {
        m_scaleMandatory = scaleMandatory;
    }
}
