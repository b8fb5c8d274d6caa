/*
 * Wraps one MD_DERIVATIVES row, which links a source object to the object derived from it and to
 * the derived object's connection. On the first save, it looks up both objects' types in
 * MGV_ALL_DETAILS through the manager's prepared statement and stores them before the inherited
 * save runs.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MdDerivative extends RepositoryObject
{
    public static final String TABLE_NAME = "MD_DERIVATIVES";
    private static final String TYPE_QUERY = "SELECT OBJTYPE FROM MGV_ALL_DETAILS WHERE OBJID = ?";

    public MdDerivative()
    {
        super(TABLE_NAME);
    }

    /**
     * Only the ids are set here; save fills in SRC_TYPE and DERIVED_TYPE.
     */
    public MdDerivative(DBObjectId srcId, DBObjectId derivedId, DBObjectId derivedConnectionId)
    {
        this();
        set("SRC_ID", srcId);
        set("DERIVED_ID", derivedId);
        set("DERIVED_CONNECTION_ID_FK", derivedConnectionId);
    }

    public static MdDerivative retrieveExistingInstance(PersistenceManager mgr, DBObjectId id)
        throws PersistenceException, NoSuchObjectException
    {
        return load(new MdDerivative(), mgr, id);
    }

    public DBObjectId getSrcId()
    { return (DBObjectId) get("SRC_ID"); }

    public DBObjectId getDerivedId()
    { return (DBObjectId) get("DERIVED_ID"); }

    public String getSrcType()
    { return (String) get("SRC_TYPE"); }

    public String getDerivedType()
    { return (String) get("DERIVED_TYPE"); }

    public String getOriginalIdentifier()
    { return (String) get("ORIGINAL_IDENTIFIER"); }

    public String getNewIdentifier()
    { return (String) get("NEW_IDENTIFIER"); }

    /** A new row gets the object types of its source and derived object. */
    public void save(PersistenceManager mgr) throws PersistenceException
    {
        // Types are looked up only for a row not yet persisted, and they are set before
        // super.save, so the first write carries them. Later saves keep them without querying.
        if (!isPersisted())
        {
            set("SRC_TYPE", typeOf(mgr, getSrcId()));
            set("DERIVED_TYPE", typeOf(mgr, getDerivedId()));
        }
        super.save(mgr);
    }

    private static String typeOf(PersistenceManager mgr, DBObjectId id) throws PersistenceException
    {
        try
        {
            PreparedStatement ps = mgr.getPreparedStatement(TYPE_QUERY);
            ps.setLong(1, id.getId());
            ResultSet rs = ps.executeQuery();
            // An id with no MGV_ALL_DETAILS row gives a null type; only the first row's OBJTYPE is
            // read.
            String type = rs.next() ? rs.getString(1) : null;
            rs.close();
            return type;
        }
        catch (SQLException e)
        {
            // Wraps the SQLException so that the lookup fits save's PersistenceException
            // signature.
            throw new PersistenceException(e);
        }
    }
}
