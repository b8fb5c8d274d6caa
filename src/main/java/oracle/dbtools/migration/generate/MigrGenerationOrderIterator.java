/*
 * Prepares one query for the generation-order rows of a converted-model connection, sorted by
 * GENERATION_ORDER, and serves it to the PersistableObjectIterator base created for
 * MigrGenerationOrder. Iteration therefore follows the stored order.
 */
package oracle.dbtools.migration.generate;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistableObjectIterator;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.persistence.MigrGenerationOrder;

/**
 * Iterates the translated objects of a converted model in generation order.
 */
public class MigrGenerationOrderIterator extends PersistableObjectIterator {
    /**
     * Rows with equal GENERATION_ORDER have no defined order relative to each other.
     */
    private static final String QUERY_GENERATION_ORDER =
        "SELECT ID FROM MIGR_GENERATION_ORDER WHERE CONNECTION_ID_FK = ? ORDER BY GENERATION_ORDER";

    private PreparedStatement m_myStatement;

    public MigrGenerationOrderIterator(PersistenceManager pm, DBObjectId connectionId) throws PersistenceException {
        super(MigrGenerationOrder.class, pm);
        try {
            m_myStatement = pm.getPreparedStatement(QUERY_GENERATION_ORDER);
            m_myStatement.setLong(1, connectionId.getId());
        } catch (SQLException e) {
            // A failure while preparing or binding is rethrown as PersistenceException.
            throw new PersistenceException(e);
        }
    }

    @Override
    protected PreparedStatement getPreparedStatement() {
        return m_myStatement;
    }
}
