// Stand-in for the Oracle JDBC driver (oracle.jdbc), backed by embedded H2: wraps H2's Connection, statements and
// metadata so that the SQL is rewritten (OracleSql), the database reports itself as Oracle and the Oracle
// statement extensions work.
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Set;

import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

/**
 * ARRAY/STRUCT values travel as H2 JAVA_OBJECT: an ARRAY is bound as an {@code Object[]} of its elements, each STRUCT
 * element as the {@code Object[]} of its attributes (so a stored Java function takes a {@code java.lang.Object}
 * parameter); an ARRAY out value is read back from a function returning such an {@code Object[]} tree.
 */
final class OracleProxy implements InvocationHandler {
    private static final Set<String> SQL_METHODS = Set.of("prepareStatement", "prepareCall", "nativeSQL", "execute",
        "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch");

    private final Object m_target;
    private final String m_url;
    private Connection m_connection;

    private OracleProxy(Object target, Connection connection, String url) {
        m_target = target;
        m_connection = connection;
        m_url = url;
    }

    static Connection wrap(Connection h2, String url) {
        OracleProxy handler = new OracleProxy(h2, null, url);
        handler.m_connection = (Connection) proxy(Connection.class, handler);
        return handler.m_connection;
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(OracleProxy.class.getClassLoader(), new Class<?>[] { type }, handler);
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (method.getDeclaringClass() == OraclePreparedStatement.class
            || method.getDeclaringClass() == OracleCallableStatement.class)
            return oracleExtension(name, args);
        if (m_target instanceof DatabaseMetaData) {
            switch (name) {
            case "getDatabaseProductName": return "Oracle";
            case "getDatabaseProductVersion":
                return "Oracle Database 12c Release 12.2.0.1.0 (stand-in on H2 " + ((DatabaseMetaData) m_target).getDatabaseProductVersion() + ")";
            case "getDatabaseMajorVersion": return 12;
            case "getDatabaseMinorVersion": return 2;
            case "getURL": return m_url;
            }
        }
        if (name.equals("getConnection"))
            return m_connection;
        if (m_target instanceof ResultSet && name.equals("getString")) { // Oracle prints a NUMBER plainly (10, not 1E+1)
            ResultSet rs = (ResultSet) m_target;
            Object value = args[0] instanceof Integer ? rs.getObject((Integer) args[0]) : rs.getObject((String) args[0]);
            if (value instanceof BigDecimal)
                return ((BigDecimal) value).toPlainString();
        }
        if (name.equals("equals"))
            return proxy == args[0];
        if (args != null && args.length > 0 && args[0] instanceof String && SQL_METHODS.contains(name))
            args[0] = OracleSql.rewrite((String) args[0]);
        Object result;
        try {
            result = method.invoke(m_target, args);
        } catch (InvocationTargetException e) {
            if (!name.equals("executeQuery") || !(e.getCause() instanceof SQLException)
                || ((SQLException) e.getCause()).getErrorCode() != 90002) // METHOD_ONLY_ALLOWED_FOR_QUERY
                throw e.getCause();
            Statement statement = (Statement) m_target; // Oracle runs DML by executeQuery too, with no rows back
            if (args == null)
                ((PreparedStatement) statement).executeUpdate();
            else
                statement.executeUpdate((String) args[0]);
            Statement empty = statement.getConnection().createStatement();
            empty.closeOnCompletion();
            result = empty.executeQuery("SELECT 1 FROM DUAL WHERE 1 = 0");
        }
        Class<?> type = result instanceof CallableStatement ? OracleCallableStatement.class
            : result instanceof PreparedStatement ? OraclePreparedStatement.class
            : result instanceof Statement ? Statement.class
            : result instanceof DatabaseMetaData ? DatabaseMetaData.class
            : result instanceof ResultSet ? ResultSet.class : null;
        return type == null ? result : proxy(type, new OracleProxy(result, m_connection, m_url));
    }

    private Object oracleExtension(String name, Object[] args) throws Throwable {
        CallableStatement target = m_target instanceof CallableStatement ? (CallableStatement) m_target : null;
        PreparedStatement statement = (PreparedStatement) m_target;
        int index = args == null ? 0 : (Integer) args[0];
        switch (name) {
        case "setNUMBER":
            statement.setBigDecimal(index, args[1] == null ? null : ((NUMBER) args[1]).bigDecimalValue());
            return null;
        case "setARRAY":
            Object value = null;
            if (args[1] != null) {
                Datum[] elements = ((ARRAY) args[1]).getOracleArray();
                Object[] values = new Object[elements.length];
                for (int i = 0; i < values.length; i++)
                    values[i] = ((STRUCT) elements[i]).getAttributes();
                value = values;
            }
            statement.setObject(index, value, Types.JAVA_OBJECT);
            return null;
        case "getARRAY":
            Object array = target.getObject(index);
            return array == null ? null : new ARRAY(null, m_connection, (Object[]) array);
        case "sendBatch":
            return 0;
        default: // setExecuteBatch, setFormOfUse: nothing to do on this engine
            return null;
        }
    }
}
