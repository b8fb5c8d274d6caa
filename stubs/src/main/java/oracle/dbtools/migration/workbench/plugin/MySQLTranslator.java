// Stand-in for a platform plug-in's translator (see MySQLPlugin): MySQL views, procedures, functions, triggers, check
// conditions and scripts of them into Oracle SQL and PL/SQL. It rewrites the constructs it knows on the text it is
// given: backquoted and other names by the repository's identifier rule, IFNULL/UCASE/LCASE/SUBSTRING/NOW, NEW./OLD.
// in triggers, routine and trigger headers with their parameter and return types (by the plug-in's data type map),
// BEGIN...END bodies of DECLARE, SET x =, SELECT ... INTO, INSERT, UPDATE, DELETE and RETURN. Anything else raises
// TranslationException.
package oracle.dbtools.migration.workbench.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.DataTypeConversionMap;
import oracle.dbtools.migration.convert.DataTypeSpecification;
import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;
import oracle.dbtools.migration.parser.helper.TranslationHelper;
import oracle.dbtools.migration.parser.internalapi.ITranslationAll;
import oracle.dbtools.migration.parser.internalapi.TranslateResultWithASTs;
import oracle.dbtools.migration.translation.api.ITranslationContext;
import oracle.dbtools.migration.translation.api.ITranslationLogging;
import oracle.dbtools.migration.translation.api.ITranslationManager;
import oracle.dbtools.migration.translation.api.ITranslator;
import oracle.dbtools.migration.translation.api.TranslationResult;
import oracle.dbtools.migration.translation.api.TranslationSession;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;
import oracle.dbtools.migration.translation.api.objects.TranslationObjectType;

public class MySQLTranslator implements ITranslator, ITranslationAll {
    private static final Pattern TOKEN = Pattern.compile("\\s+|--[^\\n]*|#[^\\n]*|/\\*.*?\\*/|`(?:[^`]|``)*`"
        + "|'(?:[^'\\\\]|\\\\.|'')*'|\"(?:[^\"\\\\]|\\\\.)*\"|\\d+(?:\\.\\d+)?|[A-Za-z_$][\\w$]*|@+\\w*|:=|<=|>=|<>|!=|\\S",
        Pattern.DOTALL);
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "AND",
        "OR", "NOT", "IN", "IS", "NULL", "AS", "ON", "USING", "JOIN", "INNER", "LEFT", "RIGHT", "OUTER", "CROSS", "GROUP",
        "BY", "ORDER", "HAVING", "ASC", "DESC", "DISTINCT", "ALL", "UNION", "INTO", "VALUES", "INSERT", "UPDATE", "DELETE",
        "SET", "CASE", "WHEN", "THEN", "ELSE", "END", "BETWEEN", "LIKE", "EXISTS", "RETURN", "WITH", "CHECK", "OPTION"));
    private static final Map<String, String> FUNCTIONS = new HashMap<String, String>();
    private static final Set<String> UNKNOWN = new HashSet<String>(Arrays.asList("LIMIT", "REGEXP", "RLIKE", "DIV",
        "XOR", "INTERVAL", "STRAIGHT_JOIN", "DUPLICATE", "SEPARATOR"));
    private static final Set<String> CHARACTERISTICS = new HashSet<String>(Arrays.asList("LANGUAGE", "NOT",
        "DETERMINISTIC", "CONTAINS", "NO", "READS", "MODIFIES", "SQL", "DATA", "SECURITY", "DEFINER", "INVOKER"));

    static {
        for (String same : new String[] { "COALESCE", "SUM", "COUNT", "MIN", "MAX", "AVG", "UPPER", "LOWER", "TRIM",
                                          "ROUND", "ABS", "MOD" })
            FUNCTIONS.put(same, same);
        FUNCTIONS.put("IFNULL", "NVL");
        FUNCTIONS.put("UCASE", "UPPER");
        FUNCTIONS.put("LCASE", "LOWER");
        FUNCTIONS.put("SUBSTRING", "SUBSTR");
        FUNCTIONS.put("NOW", "SYSDATE");
        FUNCTIONS.put("CURRENT_TIMESTAMP", "SYSDATE");
    }

    private DataTypeConversionMap m_types;

    public TranslationSession startTranslationSession() {
        return new TranslationSession();
    }

    /** A check condition stays a condition; a view, routine or trigger becomes its Oracle DDL. */
    public TranslationResult translate(TranslationDBObject source, ITranslationContext context, ITranslationLogging logging,
                                       ITranslationManager manager, TranslationSession session) throws TranslationException {
        TranslationDBObjectReference ref = source.getDBObjectReference();
        String ddl = source.getType() == TranslationObjectType.CONSTRAINT_TYPE ? sql(new Tokens(source.getDdl()).rest(), false)
            : createStatement(new Tokens(source.getDdl()));
        TranslationDBObjectReference target = new TranslationDBObjectReference(ref.getServerName(), ref.getDatabaseName(),
            ref.getOwnerName(), name(ref.getObjName()), ref.getPartName(), ref.getType());
        return new TranslationResult(new TranslationDBObject(target, ddl), null, ddl, null);
    }

    /** MySQL code needs no emulation package here. */
    public TranslationResult getEmulationPackageForSchema(Object schemaId, TranslationDBObjectReference ref,
                                                          ITranslationContext context, ArrayList<String> triggerTargets,
                                                          TranslationHelper helper) {
        return null;
    }

    public TranslationResult getEmulationPackageForConnection(Object connectionId, TranslationDBObjectReference ref,
                                                              ITranslationContext context, ArrayList<String> triggerTargets,
                                                              TranslationHelper helper) {
        return null;
    }

    public TranslateResultWithASTs translateAndGetASTS(String source) throws TranslationException {
        return new TranslateResultWithASTs(translate(source));
    }

    /**
     * A script: statements end with the delimiter at a line's end (";" until a DELIMITER line changes it; a ";" within
     * BEGIN ... END does not end one, so one routine's text needs no DELIMITER).
     */
    public String translate(String source) throws TranslationException {
        StringBuilder out = new StringBuilder();
        StringBuilder statement = new StringBuilder();
        String delimiter = ";";
        for (String line : source.split("\n")) {
            if (line.trim().toUpperCase(Locale.ENGLISH).startsWith("DELIMITER ")) {
                delimiter = line.trim().substring(10).trim();
                continue;
            }
            statement.append(line).append('\n');
            String text = statement.toString().trim();
            if (text.endsWith(delimiter) && (!delimiter.equals(";") || openBlocks(text) <= 0)) {
                out.append(scriptStatement(text.substring(0, text.length() - delimiter.length())));
                statement.setLength(0);
            }
        }
        return out.append(scriptStatement(statement.toString())).toString();
    }

    /** BEGIN and CASE words that no END has closed yet. */
    private static int openBlocks(String text) {
        int open = 0;
        for (String tok : significant(new Tokens(text).rest())) {
            String up = upper(tok);
            open += up.equals("BEGIN") || up.equals("CASE") ? 1 : up.equals("END") ? -1 : 0;
        }
        return open;
    }

    private String scriptStatement(String text) throws TranslationException {
        Tokens t = new Tokens(text);
        String first = upper(t.peek());
        if (first == null)
            return "";
        if (first.equals("CREATE")) {
            String ddl = createStatement(t);
            return ddl + (ddl.startsWith("CREATE OR REPLACE VIEW") ? "\n\n" : "\n/\n\n");
        }
        if (Arrays.asList("SELECT", "INSERT", "UPDATE", "DELETE").contains(first))
            return sql(t.rest(), false).trim() + ";\n\n";
        throw unknown(first);
    }

    private String createStatement(Tokens t) throws TranslationException {
        t.expect("CREATE");
        String kind;
        do { // OR REPLACE, ALGORITHM = x, DEFINER = user, SQL SECURITY x
            kind = upper(t.next());
            if (kind == null)
                throw unknown("CREATE");
        } while (!Arrays.asList("VIEW", "PROCEDURE", "FUNCTION", "TRIGGER").contains(kind));
        String name = qualifiedName(t);
        if (kind.equals("VIEW")) {
            StringBuilder ddl = new StringBuilder("CREATE OR REPLACE VIEW ").append(name);
            List<String> select = t.rest();
            int as = indexOfWord(select, "AS");
            if (as < 0)
                throw unknown("VIEW");
            ddl.append(sql(select.subList(0, as), false).replaceAll("\\s+$", "")).append(" AS\n");
            return ddl.append(sql(withoutEnd(select.subList(as + 1, select.size())), false).trim()).append(';').toString();
        }
        if (kind.equals("TRIGGER"))
            return trigger(t, name);
        StringBuilder ddl = new StringBuilder("CREATE OR REPLACE ").append(kind).append(' ').append(name);
        t.expect("(");
        List<String> params = new ArrayList<String>();
        for (List<String> p : split(t.upTo(")"), ",")) {
            Tokens param = new Tokens(p);
            String mode = upper(param.peek());
            if (Arrays.asList("IN", "OUT", "INOUT").contains(mode))
                param.next();
            else
                mode = "IN";
            params.add(name(param.next()) + " " + (mode.equals("INOUT") ? "IN OUT" : mode) + " " + type(param).getName());
        }
        if (!params.isEmpty())
            ddl.append(" (").append(String.join(", ", params)).append(')');
        if (kind.equals("FUNCTION")) {
            t.expect("RETURNS");
            ddl.append(" RETURN ").append(type(t).getName());
        }
        while (CHARACTERISTICS.contains(upper(t.peek())) || "COMMENT".equals(upper(t.peek())))
            if ("COMMENT".equals(upper(t.next())))
                t.next();
        StringBuilder declarations = new StringBuilder();
        String body = body(t.rest(), declarations, false);
        return ddl.append("\nAS\n").append(declarations).append(body).toString();
    }

    private String trigger(Tokens t, String name) throws TranslationException {
        String timing = upper(t.next());
        String event = upper(t.next());
        if (!Arrays.asList("BEFORE", "AFTER").contains(timing) || !Arrays.asList("INSERT", "UPDATE", "DELETE").contains(event))
            throw unknown(timing + " " + event);
        t.expect("ON");
        String table = qualifiedName(t);
        t.expect("FOR");
        t.expect("EACH");
        t.expect("ROW");
        StringBuilder declarations = new StringBuilder();
        String body = body(t.rest(), declarations, true);
        return "CREATE OR REPLACE TRIGGER " + name + "\n" + timing + " " + event + " ON " + table + "\nFOR EACH ROW\n"
            + (declarations.length() > 0 ? "DECLARE\n" + declarations : "") + body;
    }

    /** BEGIN statements END, or one statement, as a PL/SQL block; DECLAREs go to the declarations. */
    private String body(List<String> tokens, StringBuilder declarations, boolean trigger) throws TranslationException {
        List<String> inner = withoutEnd(tokens);
        List<String> sig = significant(inner);
        if (!sig.isEmpty() && sig.get(0).equalsIgnoreCase("BEGIN") && sig.get(sig.size() - 1).equalsIgnoreCase("END"))
            inner = inner.subList(inner.indexOf(sig.get(0)) + 1, inner.lastIndexOf(sig.get(sig.size() - 1)));
        StringBuilder block = new StringBuilder("BEGIN\n");
        for (List<String> statement : split(inner, ";")) {
            String s = statement(statement, declarations, trigger);
            if (s != null)
                block.append("  ").append(s.trim()).append(";\n");
        }
        return block.append(block.length() == 6 ? "  NULL;\n" : "").append("END;").toString();
    }

    private String statement(List<String> tokens, StringBuilder declarations, boolean trigger) throws TranslationException {
        Tokens t = new Tokens(tokens);
        String first = upper(t.peek());
        if (first == null)
            return null;
        switch (first) {
        case "DECLARE":
            t.next();
            List<String> names = new ArrayList<String>();
            do {
                names.add(t.next());
            } while (t.accept(","));
            if (Arrays.asList("CONTINUE", "EXIT", "UNDO").contains(upper(names.get(0)))
                || Arrays.asList("CURSOR", "CONDITION").contains(upper(t.peek())))
                throw unknown("DECLARE " + names.get(0) + " " + t.peek());
            String type = type(t).toString();
            String value = t.accept("DEFAULT") ? " := " + sql(t.rest(), trigger).trim() : "";
            for (String n : names)
                declarations.append("  ").append(name(n)).append(' ').append(type).append(value).append(";\n");
            return null;
        case "SET":
            t.next();
            List<String> rest = t.rest();
            int eq = rest.indexOf("=");
            if (eq < 0 || split(rest, ",").size() > 1)
                throw unknown("SET");
            return sql(rest.subList(0, eq), trigger).trim() + " := " + sql(rest.subList(eq + 1, rest.size()), trigger).trim();
        case "SELECT":
            if (indexOfWord(tokens, "INTO") < 0)
                throw new TranslationException("not translated: a SELECT that returns a result set");
            return sql(tokens, trigger);
        case "INSERT":
        case "UPDATE":
        case "DELETE":
        case "RETURN":
            return sql(tokens, trigger);
        default:
            throw unknown(first);
        }
    }

    /** An expression or SQL statement: names made valid, functions renamed, NEW./OLD. bound in triggers. */
    private String sql(List<String> tokens, boolean trigger) throws TranslationException {
        StringBuilder out = new StringBuilder();
        String previous = null;
        for (int i = 0; i < tokens.size(); i++) {
            String tok = tokens.get(i);
            char c = tok.charAt(0);
            String next = nextSignificant(tokens, i + 1);
            if (Character.isWhitespace(c) || tok.startsWith("--") || tok.startsWith("/*")) {
                out.append(tok);
                continue;
            }
            if (c == '#')
                out.append("--").append(tok.substring(1));
            else if (c == '"' || c == '@')
                throw unknown(tok);
            else if (c == '`')
                out.append(name(tok));
            else if (Character.isLetter(c) || c == '_' || c == '$') {
                String up = upper(tok);
                if (UNKNOWN.contains(up))
                    throw unknown(up);
                if (trigger && (up.equals("NEW") || up.equals("OLD")) && ".".equals(next))
                    out.append(':').append(up);
                else if (FUNCTIONS.containsKey(up) && !".".equals(previous) && ("(".equals(next) || up.equals("CURRENT_TIMESTAMP"))) {
                    out.append(FUNCTIONS.get(up));
                    int open = nextSignificantIndex(tokens, i + 1);
                    int close = nextSignificantIndex(tokens, open + 1);
                    if (FUNCTIONS.get(up).equals("SYSDATE") && "(".equals(next) && close < tokens.size() && tokens.get(close).equals(")"))
                        i = close; // NOW() is SYSDATE
                } else if ("(".equals(next) && !KEYWORDS.contains(up) && !"INTO".equalsIgnoreCase(previous))
                    throw new TranslationException("not translated: the function " + tok);
                else
                    out.append(KEYWORDS.contains(up) ? tok : name(tok));
            } else
                out.append(tok);
            previous = tok;
        }
        return out.toString();
    }

    /** A type with its size and attributes, mapped by the plug-in's data type map. */
    private DataTypeSpecification type(Tokens t) throws TranslationException {
        String name = t.next();
        Integer precision = null;
        Integer scale = null;
        if (t.accept("(")) {
            List<List<String>> size = split(t.upTo(")"), ",");
            precision = Integer.valueOf(significant(size.get(0)).get(0));
            if (size.size() > 1)
                scale = Integer.valueOf(significant(size.get(1)).get(0));
        }
        while (t.accept("UNSIGNED") || t.accept("SIGNED") || t.accept("ZEROFILL"))
            ;
        if (t.accept("CHARACTER") || t.accept("CHARSET") || t.accept("COLLATE")) {
            t.accept("SET");
            t.next();
        }
        DataTypeSpecification target = types().mapDataType(new DataTypeSpecification(name, precision, scale));
        if (target == null)
            throw new TranslationException("not translated: the data type " + name);
        return target;
    }

    private DataTypeConversionMap types() throws TranslationException {
        if (m_types == null) {
            try {
                m_types = ConvertUtils.getDefaultMapFromSupportedMap(MySQLConverter.supportedDataTypes());
            } catch (Exception e) {
                throw new TranslationException("no data type map", e);
            }
        }
        return m_types;
    }

    private String qualifiedName(Tokens t) {
        String name = name(t.next());
        return t.accept(".") ? name + "." + name(t.next()) : name;
    }

    /** The repository's rule for Oracle names (as the convert renames the model), so the code names what it converts. */
    private static String name(String identifier) {
        return identifier == null ? null : DefaultTranslationContext.createValidIdentifier(identifier.replace("``", "`"), "part");
    }

    private static String upper(String s) {
        return s == null ? null : s.toUpperCase(Locale.ENGLISH);
    }

    private static TranslationException unknown(String construct) {
        return new TranslationException("not translated: " + construct);
    }

    private static boolean isSignificant(String tok) {
        return !Character.isWhitespace(tok.charAt(0)) && !tok.startsWith("--") && !tok.startsWith("#") && !tok.startsWith("/*");
    }

    private static List<String> significant(List<String> tokens) {
        List<String> sig = new ArrayList<String>();
        for (String tok : tokens)
            if (isSignificant(tok))
                sig.add(tok);
        return sig;
    }

    private static int nextSignificantIndex(List<String> tokens, int from) {
        int i = from;
        while (i < tokens.size() && !isSignificant(tokens.get(i)))
            i++;
        return i;
    }

    private static String nextSignificant(List<String> tokens, int from) {
        int i = nextSignificantIndex(tokens, from);
        return i < tokens.size() ? tokens.get(i) : null;
    }

    private static int indexOfWord(List<String> tokens, String word) {
        int depth = 0;
        for (int i = 0; i < tokens.size(); i++) {
            String tok = tokens.get(i);
            depth += tok.equals("(") ? 1 : tok.equals(")") ? -1 : 0;
            if (depth == 0 && tok.equalsIgnoreCase(word))
                return i;
        }
        return -1;
    }

    /** The tokens split at the separator outside parentheses; empty parts are dropped. */
    private static List<List<String>> split(List<String> tokens, String separator) {
        List<List<String>> parts = new ArrayList<List<String>>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= tokens.size(); i++) {
            String tok = i < tokens.size() ? tokens.get(i) : separator;
            depth += tok.equals("(") ? 1 : tok.equals(")") ? -1 : 0;
            if (depth == 0 && tok.equals(separator)) {
                if (!significant(tokens.subList(start, i)).isEmpty())
                    parts.add(tokens.subList(start, i));
                start = i + 1;
            }
        }
        return parts;
    }

    /** Without trailing ";" and "/" (statement ends). */
    private static List<String> withoutEnd(List<String> tokens) {
        int end = tokens.size();
        while (end > 0 && (!isSignificant(tokens.get(end - 1)) || tokens.get(end - 1).matches("[;/]")))
            end--;
        return tokens.subList(0, end);
    }

    /** The text's tokens (whitespace and comments kept), read from the front. */
    private static final class Tokens {
        private final List<String> m_tokens;
        private int m_pos;

        Tokens(String text) {
            m_tokens = new ArrayList<String>();
            Matcher m = TOKEN.matcher(text == null ? "" : text);
            while (m.find())
                m_tokens.add(m.group());
        }

        Tokens(List<String> tokens) {
            m_tokens = tokens;
        }

        private void skip() {
            while (m_pos < m_tokens.size() && !isSignificant(m_tokens.get(m_pos)))
                m_pos++;
        }

        String peek() {
            skip();
            return m_pos < m_tokens.size() ? m_tokens.get(m_pos) : null;
        }

        String next() {
            String tok = peek();
            if (tok != null)
                m_pos++;
            return tok;
        }

        boolean accept(String word) {
            if (word.equalsIgnoreCase(peek())) {
                m_pos++;
                return true;
            }
            return false;
        }

        void expect(String word) throws TranslationException {
            if (!accept(word))
                throw unknown(peek() + " where " + word + " was expected");
        }

        /** The tokens up to the closing one (outside parentheses), which is consumed. */
        List<String> upTo(String close) throws TranslationException {
            int start = m_pos;
            int depth = 0;
            for (; m_pos < m_tokens.size(); m_pos++) {
                String tok = m_tokens.get(m_pos);
                if (depth == 0 && tok.equals(close))
                    return m_tokens.subList(start, m_pos++);
                depth += tok.equals("(") ? 1 : tok.equals(")") ? -1 : 0;
            }
            throw unknown("a missing " + close);
        }

        List<String> rest() {
            List<String> rest = m_tokens.subList(m_pos, m_tokens.size());
            m_pos = m_tokens.size();
            return rest;
        }
    }
}
