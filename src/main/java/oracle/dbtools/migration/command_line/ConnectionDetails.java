/*
 * Parses one connection entry into its fields, and getUrlFormat writes the fields back in the same
 * syntax. The constructor strips the ';' options first, then splits name, type and login, then
 * hands the address after the last '@' to parseAddress, and last splits user and password. A name
 * alone is accepted and leaves every other field null; the setters let callers fill in or change
 * fields afterwards.
 */
package oracle.dbtools.migration.command_line;

/**
 * A connection as written in a -connDetails entry:
 * <pre>
 * name[:dbtype:user[/password][@host[:port][:sid | /service]]][;sysdba][;super=connection]
 * </pre>
 * User "/" is OS authentication; "user/" (empty password) uses the default password.
 * For sybase and sqlserver the part after the port is the database (kept as the sid).
 */
public class ConnectionDetails {

    private String m_connName;
    private String m_dbType;
    private String m_username;
    private String m_password;
    private String m_host;
    private String m_port;
    private String m_sid;
    private String m_service;
    private String m_superConn;
    private boolean m_sysdba;

    public ConnectionDetails() {
    }

    public ConnectionDetails(String entry) {
        if (entry == null || entry.trim().length() == 0) {
            throw new IllegalArgumentException(Messages.getString("ConnectionDetails.Missing"));
        }
        // Options after the first ';' may come in any order; any option other than sysdba or
        // super= rejects the whole entry.
        String[] parts = entry.trim().split(";");
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].equalsIgnoreCase("sysdba")) {
                m_sysdba = true;
            } else if (parts[i].toLowerCase().startsWith("super=")) {
                m_superConn = parts[i].substring(6);
            } else {
                throw invalid(entry);
            }
        }
        // The limit of 3 keeps every further ':' in the third field:
        // "hr:oracle:scott/tiger@db:1521:orcl" gives hr, oracle and scott/tiger@db:1521:orcl.
        String[] fields = parts[0].split(":", 3);
        m_connName = fields[0];
        if (fields.length == 1) {
            return;
        }
        // A name and type with no login ("hr:oracle"), or an empty name, is invalid.
        if (fields.length < 3 || m_connName.length() == 0) {
            throw invalid(entry);
        }
        m_dbType = fields[1].toLowerCase();
        String login = fields[2];
        // The last '@' is used, so a password may contain '@': the login "a/p@x@h" gives the
        // address h and the login a/p@x.
        int at = login.lastIndexOf('@');
        if (at >= 0) {
            parseAddress(login.substring(at + 1), entry);
            login = login.substring(0, at);
        }
        int slash = login.indexOf('/');
        // A login of just "/" is kept whole as the user, meaning OS authentication; a login
        // without '/' has no password, and "scott/" gives the empty password that means the
        // default one.
        if (login.equals("/") || slash < 0) {
            m_username = login;
        } else {
            m_username = login.substring(0, slash);
            m_password = login.substring(slash + 1);
        }
        // For every type but oracle a "/name" after the host is moved into the sid, which is where
        // sybase and sqlserver keep the database.
        if (!m_dbType.equals("oracle") && m_service != null) {
            m_sid = m_service;
            m_service = null;
        }
    }

    private void parseAddress(String address, String entry) {
        int slash = address.indexOf('/');
        if (slash >= 0) {
            m_service = address.substring(slash + 1);
            address = address.substring(0, slash);
        }
        String[] hostPortSid = address.split(":");
        // At most host, port and sid may be given, and a sid cannot be combined with a service, so
        // "h:1521:orcl/svc" is invalid.
        if (hostPortSid.length > 3 || (hostPortSid.length == 3 && m_service != null)) {
            throw invalid(entry);
        }
        m_host = hostPortSid[0];
        m_port = hostPortSid.length > 1 ? hostPortSid[1] : null;
        m_sid = hostPortSid.length > 2 ? hostPortSid[2] : null;
    }

    private static IllegalArgumentException invalid(String entry) {
        return new IllegalArgumentException(Messages.getString("ConnectionDetails.Invalid") + entry);
    }

    /**
     * This connection in the syntax the entry parser reads.
     */
    public String getUrlFormat() {
        StringBuilder sb = new StringBuilder(m_connName);
        // When neither type nor user is set only the name and options are written, which matches a
        // name-only entry.
        if (m_dbType != null || m_username != null) {
            sb.append(':').append(m_dbType == null ? "" : m_dbType).append(':');
            // A null user is written as "/", and no password follows a "/" user, so an
            // OS-authenticated entry reads back the same way.
            sb.append(m_username == null ? "/" : m_username);
            if (m_password != null && !"/".equals(m_username)) {
                sb.append('/').append(m_password);
            }
            if (m_host != null) {
                sb.append('@').append(m_host);
                if (m_port != null) {
                    sb.append(':').append(m_port);
                }
                // If both are set the sid wins, so only one of them follows the host.
                if (m_sid != null) {
                    sb.append(':').append(m_sid);
                } else if (m_service != null) {
                    sb.append('/').append(m_service);
                }
            }
        }
        if (m_sysdba) {
            sb.append(";sysdba");
        }
        if (m_superConn != null) {
            sb.append(";super=").append(m_superConn);
        }
        return sb.toString();
    }

    public String getConnName() {
        return m_connName;
    }

    public void setConnName(String connName) {
        m_connName = connName;
    }

    public String getDbType() {
        return m_dbType;
    }

    public void setDbType(String dbType) {
        m_dbType = dbType;
    }

    public String getUsername() {
        return m_username;
    }

    public void setUsername(String username) {
        m_username = username;
    }

    public String getPassword() {
        return m_password;
    }

    public void setPassword(String password) {
        m_password = password;
    }

    public String getHost() {
        return m_host;
    }

    public void setHost(String host) {
        m_host = host;
    }

    public String getPort() {
        return m_port;
    }

    public void setPort(String port) {
        m_port = port;
    }

    public String getSid() {
        return m_sid;
    }

    public void setSid(String sid) {
        m_sid = sid;
    }

    public String getService() {
        return m_service;
    }

    public void setService(String service) {
        m_service = service;
    }

    public String getRole() {
        return m_sysdba ? "SYSDBA" : null;
    }

    public void setSysdba(boolean sysdba) {
        m_sysdba = sysdba;
    }

    public String getSuperConn() {
        return m_superConn;
    }

    /**
     * True only for an empty password, as parsed from "user/"; a null password, from a login
     * without '/', gives false.
     */
    public boolean isDefaultPasswordUsed() {
        return "".equals(m_password);
    }

    public boolean isOSAuthentication() {
        return "/".equals(m_username);
    }
}
