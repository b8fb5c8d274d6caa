// Stand-in for SQL Developer's script runner (oracle.dbtools.raptor.newscriptrunner): a statement with the line it starts on and its kind.
package oracle.dbtools.raptor.newscriptrunner;

public class SQLCommand implements ISQLCommand {
    /** The kinds of statement listeners can register for (BRIDGE: copy tables between connections). */
    public enum StmtSubType {
        G_S_BRIDGE, G_S_OTHER;

        static StmtSubType of(String sql) {
            return sql.trim().toUpperCase().startsWith("BRIDGE") ? G_S_BRIDGE : G_S_OTHER;
        }
    }

    private final String m_orig;
    private final int m_line;
    private String m_sql;

    SQLCommand(String sql, int line) {
        m_orig = sql;
        m_sql = sql;
        m_line = line;
    }

    public String getSql() {
        return m_sql;
    }

    public void setSql(String sql) {
        m_sql = sql;
    }

    public String getSQLOrig() {
        return m_orig;
    }

    int getLine() {
        return m_line;
    }

    StmtSubType getStmtSubType() {
        return StmtSubType.of(m_orig);
    }
}
