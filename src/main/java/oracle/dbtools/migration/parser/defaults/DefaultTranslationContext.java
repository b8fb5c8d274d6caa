package oracle.dbtools.migration.parser.defaults;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Oracle's rules for unquoted identifiers, applied to names that come from another database.
 */
public final class DefaultTranslationContext {
    private static final int MAX_IDENTIFIER_LENGTH = 30;

    private static final Set<String> s_reservedWords = new HashSet<String>(Arrays.asList(
        "ACCESS", "ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "AUDIT", "BETWEEN", "BY", "CHAR", "CHECK",
        "CLUSTER", "COLUMN", "COMMENT", "COMPRESS", "CONNECT", "CREATE", "CURRENT", "DATE", "DECIMAL", "DEFAULT",
        "DELETE", "DESC", "DISTINCT", "DROP", "ELSE", "EXCLUSIVE", "EXISTS", "FILE", "FLOAT", "FOR", "FROM",
        "GRANT", "GROUP", "HAVING", "IDENTIFIED", "IMMEDIATE", "IN", "INCREMENT", "INDEX", "INITIAL", "INSERT",
        "INTEGER", "INTERSECT", "INTO", "IS", "LEVEL", "LIKE", "LOCK", "LONG", "MAXEXTENTS", "MINUS", "MLSLABEL",
        "MODE", "MODIFY", "NOAUDIT", "NOCOMPRESS", "NOT", "NOWAIT", "NULL", "NUMBER", "OF", "OFFLINE", "ON",
        "ONLINE", "OPTION", "OR", "ORDER", "PCTFREE", "PRIOR", "PRIVILEGES", "PUBLIC", "RAW", "RENAME", "RESOURCE",
        "REVOKE", "ROW", "ROWID", "ROWNUM", "ROWS", "SELECT", "SESSION", "SET", "SHARE", "SIZE", "SMALLINT",
        "START", "SUCCESSFUL", "SYNONYM", "SYSDATE", "TABLE", "THEN", "TO", "TRIGGER", "UID", "UNION", "UNIQUE",
        "UPDATE", "USER", "VALIDATE", "VALUES", "VARCHAR", "VARCHAR2", "VIEW", "WHENEVER", "WHERE", "WITH"));

    private DefaultTranslationContext() {
    }

    /**
     * Makes a name a valid unquoted Oracle identifier: source delimiters ("", [], ``) are dropped, other
     * characters than letters, digits, _, $ and # become _, a name not starting with a letter gets an A in
     * front, a reserved word gets a trailing _, and the result is cut to 30 characters.
     *
     * @param name the source name, may be null
     * @param type "object" for a table, view or alias name, "part" for a column name (same rules)
     */
    public static String createValidIdentifier(String name, String type) {
        if (name == null) {
            return null;
        }
        String id = name.trim().replaceAll("^([\"`\\[])(.*)([\"`\\]])$", "$2");
        id = id.replaceAll("[^\\p{L}\\p{N}_$#]", "_");
        if (id.isEmpty() || !Character.isLetter(id.charAt(0))) {
            id = "A" + id;
        }
        if (s_reservedWords.contains(id.toUpperCase(Locale.ENGLISH))) {
            id = id + "_";
        }
        return id.length() > MAX_IDENTIFIER_LENGTH ? id.substring(0, MAX_IDENTIFIER_LENGTH) : id;
    }
}
