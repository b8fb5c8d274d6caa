// Stand-in for the Oracle JDBC driver (oracle.jdbc), backed by embedded H2: rewrites the Oracle-only SQL the project
// sends (bind markers, {call ? := f()}, CONNECT BY on one table, session-tagging blocks, CREATE USER/GRANT) for H2.
package oracle.jdbc;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OracleSql {
    private static final Pattern TAGGING = Pattern.compile("(?is)\\s*begin\\s+dbms_application_info\\.[^;]*;\\s*end\\s*;?\\s*");
    private static final Pattern CALL_ASSIGN = Pattern.compile("(?is)\\s*\\{\\s*call\\s+\\?\\s*:=\\s*(.*)\\}\\s*");
    private static final Pattern CREATE_USER = Pattern.compile("(?is)\\s*create\\s+user\\s+\"?([\\w$#]+)\"?\\s+identified\\s+by\\s+\"?([^\"\\s;]+)\"?.*?;?\\s*");
    private static final Pattern SYSTEM_GRANT = Pattern.compile("(?is)\\s*grant\\s+(?:(?!\\bon\\b).)+\\s+to\\s+.*");
    private static final Pattern SELECT_ITEM = Pattern.compile("(?is)\\s+(?:as\\s+)?(?!from\\b)[a-z_][\\w$#]*\\s*(?:,|from\\b)");
    private static final Pattern ROWID = Pattern.compile("(?i)\\.ROWID\\b"); // T.ROWID, the row key of editable grids
    private static final Pattern CONNECT_BY_WORDS = Pattern.compile("(?i)\\bconnect\\s+by\\b");
    private static final Pattern CONNECT_BY = Pattern.compile("(?is)\\s*select\\s+(.+?)\\s+from\\s+([\\w$#.\"]+)"
        + "(?:\\s+(?!where\\b|start\\b)(\\w+))?(?:\\s+where\\s+(.+?))?\\s+start\\s+with\\s+(.+?)"
        + "\\s+connect\\s+by\\s+(?:nocycle\\s+)?(?:prior\\s+(.+?)\\s*=\\s*(.+?)|(.+?)\\s*=\\s*prior\\s+(.+?))"
        + "(?:\\s+order\\s+siblings\\s+by\\s+(.+?))?\\s*");

    private OracleSql() {
    }

    static String rewrite(String sql) {
        if (TAGGING.matcher(sql).matches())
            return "SET @DBMS_APPLICATION_INFO = NULL";
        if (SYSTEM_GRANT.matcher(sql).matches()) // roles and system privileges: every user may do everything here
            return "COMMIT";
        Matcher m = CREATE_USER.matcher(sql);
        if (m.matches())
            return createUser(m.group(1).toUpperCase(Locale.ROOT), m.group(2), false);
        m = CALL_ASSIGN.matcher(sql);
        if (m.matches())
            sql = "{? = call " + m.group(1) + "}";
        sql = ROWID.matcher(bindMarkers(sql)).replaceAll("._ROWID_");
        if (!CONNECT_BY_WORDS.matcher(sql).find() || !CONNECT_BY.matcher(sql).matches()) // cheap test first
            return sql;
        int[] count = { 0 };
        m = CONNECT_BY.matcher(Pattern.compile("\\?").matcher(sql).replaceAll(r -> "?" + ++count[0]));
        m.matches();
        return connectBy(m);
    }

    /** An Oracle user is an H2 admin user (it owns stored Java functions) with a schema of the same name. */
    static String createUser(String user, String password, boolean ifNotExists) {
        String name = '"' + user.replace("\"", "\"\"") + '"', ine = ifNotExists ? "IF NOT EXISTS " : "";
        return "CREATE USER " + ine + name + " PASSWORD '" + password.replace("'", "''") + "' ADMIN; CREATE SCHEMA "
            + ine + name + " AUTHORIZATION " + name;
    }

    /** {@code :1}, {@code :NAME} → {@code ?}, outside literals, quoted names and comments ({@code :X alias} typed). */
    private static String bindMarkers(String sql) {
        StringBuilder out = new StringBuilder(sql.length());
        int n = sql.length();
        for (int i = 0; i < n; i++) {
            char c = sql.charAt(i);
            int end = c == '\'' || c == '"' ? sql.indexOf(c, i + 1)
                : sql.startsWith("--", i) ? sql.indexOf('\n', i)
                : sql.startsWith("/*", i) ? sql.indexOf("*/", i) + 1 : i;
            if (end != i) {
                end = end <= i ? n - 1 : end;
                out.append(sql, i, end + 1);
                i = end;
            } else if (c == ':' && i + 1 < n && (Character.isLetterOrDigit(sql.charAt(i + 1)) || sql.charAt(i + 1) == '_')
                       && (i == 0 || sql.charAt(i - 1) != ':')) {
                while (i + 1 < n && (Character.isLetterOrDigit(sql.charAt(i + 1)) || "_$#".indexOf(sql.charAt(i + 1)) >= 0))
                    i++;
                boolean aliased = SELECT_ITEM.matcher(sql).region(i + 1, n).lookingAt();
                out.append(aliased ? "CAST(? AS VARCHAR)" : "?"); // H2 needs the type of a bind in a select list
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * One-table {@code START WITH … CONNECT BY PRIOR a = b [ORDER SIBLINGS BY …]} → a recursive query returning the
     * rows in CONNECT BY's depth-first order (siblings by the ORDER SIBLINGS BY list, else by row id; cycles are cut).
     * The binds are numbered since the START WITH part moves ahead of the WHERE part.
     */
    private static String connectBy(Matcher m) {
        String[] g = new String[11];
        Arrays.setAll(g, m::group);
        String table = g[2] + (g[3] == null ? "" : " " + g[3]), q = g[3] == null ? g[2] : g[3];
        String parentKey = g[6] != null ? g[6] : g[9], childKey = g[6] != null ? g[7] : g[8];
        String step = "'/' || LPAD(CAST(N.ORA$RN AS VARCHAR), 10, '0')";
        String rows = " FROM " + table + " JOIN ORA$N N ON N.ORA$RID = " + q + "._ROWID_";
        return "WITH RECURSIVE ORA$N(ORA$RID, ORA$RN) AS (SELECT " + q + "._ROWID_, ROW_NUMBER() OVER (ORDER BY "
            + (g[10] == null ? "" : g[10] + ", ") + q + "._ROWID_) FROM " + table + "), "
            + "ORA$R(ORA$RID, ORA$K, ORA$PATH) AS (SELECT " + q + "._ROWID_, " + parentKey + ", CAST(" + step
            + " AS VARCHAR)" + rows + " WHERE " + g[5] + " UNION ALL SELECT " + q + "._ROWID_, " + parentKey
            + ", R.ORA$PATH || " + step + rows + " JOIN ORA$R R ON " + childKey + " = R.ORA$K WHERE R.ORA$PATH NOT LIKE '%' || "
            + step + " || '%') SELECT " + (g[1].trim().equals("*") ? q + ".*" : g[1]) + " FROM " + table
            + " JOIN ORA$R ON ORA$R.ORA$RID = " + q + "._ROWID_" + (g[4] == null ? "" : " WHERE " + g[4])
            + " ORDER BY ORA$R.ORA$PATH";
    }
}
