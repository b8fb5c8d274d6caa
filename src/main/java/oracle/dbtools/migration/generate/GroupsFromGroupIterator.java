/*
 * Builds the query for the member groups of one group, optionally narrowed by the MD_GROUPS entry
 * of a migration object filter. The constructor binds the group id once and keeps the prepared
 * statement, which it hands to the PersistableObjectIterator base created for MdGroup.
 */
package oracle.dbtools.migration.generate;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.PersistableObjectIterator;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/**
 * Query and iterate through the groups that are members of a group.
 */
public class GroupsFromGroupIterator extends PersistableObjectIterator {
    /**
     * Member groups are the MD_GROUPS rows whose ID appears as GROUP_MEMBER_ID_FK for the parent
     * group in MD_GROUP_MEMBERS.
     */
    private static final String QUERY_GROUPS_FROM_GROUP =
        "SELECT ID FROM MD_GROUPS WHERE ID IN (SELECT GROUP_MEMBER_ID_FK FROM MD_GROUP_MEMBERS WHERE GROUP_ID_FK = ?)";

    private PreparedStatement m_myStatement;

    public GroupsFromGroupIterator(PersistenceManager pm, DBObjectId group, MigrationObjectFilterList filter)
            throws PersistenceException {
        super(MdGroup.class, pm);

        String query = QUERY_GROUPS_FROM_GROUP;
        if (filter != null) {
            MigrationObjectFilter objectFilter = filter.getFilterForType("MD_GROUPS");
            if (objectFilter != null) {
                // The filter's condition on GROUP_NAME and ID is joined with AND; a null filter,
                // filter entry or clause leaves the query unchanged.
                String whereClause = objectFilter.toConditionClause("GROUP_NAME", "ID");
                if (whereClause != null) {
                    query += " AND " + whereClause;
                }
            }
        }
        try {
            m_myStatement = pm.getPreparedStatement(query);
            // The parent group id is the only bound parameter, so an appended clause must not add
            // placeholders.
            m_myStatement.setLong(1, group.getId());
        } catch (SQLException e) {
            // SQL errors are rethrown as PersistenceException, the only checked exception the
            // constructor declares.
            throw new PersistenceException(e);
        }
    }

    @Override
    protected PreparedStatement getPreparedStatement() {
        return m_myStatement;
    }
}
