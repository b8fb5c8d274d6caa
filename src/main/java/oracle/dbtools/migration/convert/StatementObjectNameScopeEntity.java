/*
 * Records one object name seen in the scope of a translated statement: its object type, name,
 * optional alias and whether it is a source of the statement. All values are fixed by the
 * constructor and read through the translation API interface.
 */
package oracle.dbtools.migration.convert;

import oracle.dbtools.migration.translation.api.IStatementObjectNameScopeEntity;

public class StatementObjectNameScopeEntity implements IStatementObjectNameScopeEntity {
    private String m_objectType;
    private String m_objectName;
    private String m_alias;
    private boolean m_source;

    public StatementObjectNameScopeEntity(String objectType, String objectName, String alias, boolean source) {
        m_objectType = objectType;
        m_objectName = objectName;
        m_alias = alias;
        m_source = source;
    }

    @Override
    public String getObjectType() {
        return m_objectType;
    }

    @Override
    public String getObjectName() {
        return m_objectName;
    }

    @Override
    public String getAlias() {
        return m_alias;
    }

    @Override
    public boolean isSource() {
        return m_source;
    }
}
