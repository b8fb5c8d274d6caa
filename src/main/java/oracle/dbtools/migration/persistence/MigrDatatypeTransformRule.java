/*
 * Repository record of MIGR_DATATYPE_TRANSFORM_RULE: one rule in a datatype transform map that
 * turns a source datatype name into a target datatype name, with optional precision and scale on
 * each side. Values live in the RepositoryObject column store under their column names, so each
 * getter casts what get returns.
 */
package oracle.dbtools.migration.persistence;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.RepositoryObject;

public class MigrDatatypeTransformRule extends RepositoryObject
{
    public static final String TABLE_NAME = "MIGR_DATATYPE_TRANSFORM_RULE";

    public MigrDatatypeTransformRule()
    {
        super(TABLE_NAME);
    }

    /**
     * Sets the map key and both type names; precision and scale stay unset until their setters are
     * called.
     */
    public MigrDatatypeTransformRule(DBObjectId mapId, String sourceDataTypeName, String targetDataTypeName)
    {
        this();
        set("MAP_ID_FK", mapId);
        set("SOURCE_DATA_TYPE_NAME", sourceDataTypeName);
        set("TARGET_DATA_TYPE_NAME", targetDataTypeName);
    }

    /**
     * Fills a fresh, empty instance from the stored row with this id.
     */
    public static MigrDatatypeTransformRule retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MigrDatatypeTransformRule(), mgr, id);
    }

    public String getSourceDataTypeName()
    { return (String) get("SOURCE_DATA_TYPE_NAME"); }

    public String getTargetDataTypeName()
    { return (String) get("TARGET_DATA_TYPE_NAME"); }

    /**
     * Precision and scale are boxed Integers, so null can stand for no value, unlike 0.
     */
    public Integer getSourcePrecision()
    { return (Integer) get("SOURCE_PRECISION"); }

    public Integer getSourceScale()
    { return (Integer) get("SOURCE_SCALE"); }

    public Integer getTargetPrecision()
    { return (Integer) get("TARGET_PRECISION"); }

    public Integer getTargetScale()
    { return (Integer) get("TARGET_SCALE"); }

    public void setSourcePrecision(Integer sourcePrecision)
    { set("SOURCE_PRECISION", sourcePrecision); }

    public void setSourceScale(Integer sourceScale)
    { set("SOURCE_SCALE", sourceScale); }

    public void setTargetPrecision(Integer targetPrecision)
    { set("TARGET_PRECISION", targetPrecision); }

    public void setTargetScale(Integer targetScale)
    { set("TARGET_SCALE", targetScale); }
}
