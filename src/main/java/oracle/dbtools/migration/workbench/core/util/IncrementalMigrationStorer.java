package oracle.dbtools.migration.workbench.core.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MgvAllCatalogsRec;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.BasicMigrationStorer;

/**
 * Reuses what is already in the target repository. A connection becomes the target connection, a
 * dummy catalog becomes that connection's catalog, and a named child becomes its stored row.
 */
public class IncrementalMigrationStorer extends BasicMigrationStorer {
    
    public IncrementalMigrationStorer(PersistenceManager persistenceManager, MdConnection targetConnection) {
        super(persistenceManager);
        setTargetMDConnection(targetConnection);
    }

    

	public PersistableObject storeObject(PersistableObject po) throws PersistenceException {
		if (po instanceof MdConnection) {
			// Every connection resolves to the target, so objects stored beneath it attach to the
			// existing connection.
			return (MdConnection) getTargetMDConnection();
		}
		else if (po instanceof MdCatalog && MigrationUtils.catalogIsDummy((MdCatalog)po)) 
        {
            // Uses the first catalog returned for the target connection.
            CloseableIterator it = getPersistenceUtility().getCatalogsForConnectionId( m_connection.getKey() );
            MgvAllCatalogsRec catalog = (MgvAllCatalogsRec) it.next();
            MdCatalog returnCatalog;
            try {
                returnCatalog = MdCatalog.retrieveExistingInstance(getPersistenceManager(),catalog.getCatalogId());
            } catch( NoSuchObjectException e ) {
                throw new PersistenceException( e );
            }
            it.close();
            return returnCatalog;
        }
			
		// All other objects
		try
		{
			// When a match is found, the stored object is loaded instead of creating another. SQL
			// and lookup failures are wrapped as PersistenceException.
			DBObjectId objectId = checkExisting(po);
			if (objectId != null) {
				try {
					return getPersistenceUtility().loadPersistableObject(objectId, po.getObjectType());
				}
				catch (NoSuchObjectException noe) {
					throw new PersistenceException(noe);
				}
			}
		}
		catch (SQLException sqle) {
			throw new PersistenceException(sqle);
		}

		// Not DDDeclar object, or doesn't exist in target repository
		return super.storeObject(po);
    }



	/**
     * @return the targetMDConnection
     */
    protected MdConnection getTargetMDConnection() {
        return m_connection;
    }

    /**
     * @param targetMDConnection the targetMDConnection to set
     */
    protected void setTargetMDConnection(MdConnection targetMDConnection) {
        m_connection = targetMDConnection;
    }
    
    
	/**
	 * Checks if an DDDeclar objects exists in the repository
	 * 
	 * @param po the object to look up
	 * @return the id of the existing object, or null if there is none
	 * @throws SQLException
	 */
	private DBObjectId checkExisting(PersistableObject po) throws SQLException {        
		
		// ignore objects with no parent
		if( po.getContainerFieldName() == null ) {
			// Objects without a container have nothing to match on, so they are always stored
			// fresh.
			return null;
		}
		String name = po.getObjectName();
		if (name == null || name.trim().length() == 0) {
			// A blank name cannot be matched by name.
			return null;
		}
		
		// build query
		String query = 
		"SELECT ID FROM " + po.getObjectType() +
		" WHERE " + po.getContainerFieldName() + " = ? AND " +
		po.getObjectNameFieldName() + " = ?";
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			// excute query and return id if it exists
			ps = getPersistenceManager().getPreparedStatement(query);
			// Matches on container id and exact name. If several rows match, only the first row's
			// ID is used.
			ps.setLong(1, po.getContainerId().getId());
			ps.setString(2, po.getObjectName());
			rs = ps.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				return new DBObjectId(id);
			}
		}
		finally {
			// the statement belongs to the persistence manager, only the result set is closed
			CloseableResultSet.close(null, rs);
		}
		
		// Not exists
		return null;
	}
	
	/**
	 * Target connection, which every MdConnection passed to storeObject resolves to.
	 */
	private MdConnection m_connection;

}
