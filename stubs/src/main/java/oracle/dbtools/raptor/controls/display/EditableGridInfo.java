// Stand-in for SQL Developer's editable grid description (oracle.dbtools.raptor.controls.display): what a grid updater writes to.
package oracle.dbtools.raptor.controls.display;

public class EditableGridInfo {
    private final String m_connectionName;
    private final String m_tableName;

    public EditableGridInfo(String connectionName, String tableName) {
        m_connectionName = connectionName;
        m_tableName = tableName;
    }

    public String getConnectionName() {
        return m_connectionName;
    }

    public String getTableName() {
        return m_tableName;
    }
}
