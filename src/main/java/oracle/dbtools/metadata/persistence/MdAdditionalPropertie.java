/*
 * Wraps one MD_ADDITIONAL_PROPERTIES row, a keyed value attached to another repository row by
 * REF_ID_FK and REF_TYPE under a connection, with its columns held through the inherited get and
 * set.
 */
package oracle.dbtools.metadata.persistence;

public class MdAdditionalPropertie extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_ADDITIONAL_PROPERTIES";

    public MdAdditionalPropertie()
    {
        super(TABLE_NAME);
    }

    /**
     * Sets the identifying columns; PROPERTY_ORDER and VALUE are set afterwards through their
     * setters.
     */
    public MdAdditionalPropertie(DBObjectId connectionId, DBObjectId refId, String refType, String propKey)
    {
        this();
        set("CONNECTION_ID_FK", connectionId);
        set("REF_ID_FK", refId);
        set("REF_TYPE", refType);
        set("PROP_KEY", propKey);
    }

    public static MdAdditionalPropertie retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdAdditionalPropertie(), mgr, id);
    }

    public void setPropertyOrder(int propertyOrder)
    { set("PROPERTY_ORDER", Integer.valueOf(propertyOrder)); }

    public void setValue(String value)
    { set("VALUE", value); }
}
