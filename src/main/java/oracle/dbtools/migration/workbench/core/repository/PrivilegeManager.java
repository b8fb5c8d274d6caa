/*
 * Loads the current database user's system privileges and granted roles once, through the given
 * JDBC connection, and answers lookups about them. The constructor first counts SYSDBA rows in
 * session_privs. If the session has SYSDBA, neither map is loaded and every has* method returns
 * true. Otherwise privileges come from the union of the role and user system-privilege views, and
 * roles come from the user's role grants. Each entry is keyed by name and carries a grantable
 * flag. All queries run only in the constructor, so the answers reflect the grants at that moment.
 */
package oracle.dbtools.migration.workbench.core.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import oracle.dbtools.metadata.persistence.CloseableResultSet;

@SuppressWarnings ("WeakerAccess")
public class PrivilegeManager
{

	// Name plus grant-option flag for one privilege or role; it is the value type of both maps.
	public static class Privilege
	{
		private String    m_name;
		private boolean   m_grantable;

		public Privilege(String name, boolean grantable)
		{
			setName(name);
			setGrantable(grantable);
		}

		public boolean isGrantable()
		{
			return m_grantable;
		}

		protected void setGrantable(boolean b)
		{
			m_grantable = b;
		}

		public String getName()
		{
			return m_name;
		}

		protected void setName(String n)
		{
			m_name = n;
		}
    }

	// Keyed by privilege name; stays null when the session has SYSDBA, which is why each lookup
	// tests m_sysDba first.
	private Hashtable<String,Privilege>  m_privileges;
	// Keyed by role name; also left null for SYSDBA sessions.
	private Hashtable<String,Privilege>  m_roles;
	private boolean                      m_sysDba = false;


	// The order is required: loadPrivileges sets m_sysDba, and that flag decides whether loadRoles
	// runs at all.
	public PrivilegeManager(Connection conn) throws SQLException
	{
		// Load privileges first to catch sysDBA privilege
		// first
		loadPrivileges(conn);

		// If not a sysDBA then load the standard roles
		// granted to the user.
		if ( ! m_sysDba )
			loadRoles(conn);
	}


    public boolean hasRole(String role)
    {

		// If sysDBA then return true for everything
		if ( m_sysDba )
			return true;
		// String keys are compared exactly, so the role name must match the case the dictionary
		// view returned.
		return m_roles.containsKey(role);
    }

	public boolean hasPrivilege(String priv)
	{
		// If sysDBA then return true for everything
		if ( m_sysDba )
			return true;
		return m_privileges.containsKey(priv);
	}

	public boolean hasPrivilegeWithAdmin(String priv)
	{
		// If sysDBA then return true for everything
		if ( m_sysDba )
			return true;
		// For example, a privilege loaded with ADMIN_OPTION "YES" returns true here, one loaded
		// with "NO" returns false, and a name never loaded also returns false.
		Privilege p = m_privileges.get(priv);
		if ( p != null && p.isGrantable() )
			return true;
		else
			return false;
	}

	public boolean hasRoleWithAdmin(String role)
	{
		// If sysDBA then return true for everything
		if ( m_sysDba )
			return true;
		Privilege r = m_roles.get(role);
		if ( r != null && r.isGrantable() )
			return true;
		else
			return false;
	}
  /* --------------------------------------------------------------------------
   *
   *  Private routines
   *
   * --------------------------------------------------------------------------
   */


    private void loadPrivileges(Connection c) throws SQLException
    {
		m_sysDba = checkSysDba(c);

		if ( m_sysDba )
			return;

		m_privileges = new Hashtable<String,Privilege>();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			// When the same privilege name appears in several rows, for instance with different
			// ADMIN_OPTION values, the row read last replaces the earlier map entry.
			stmt = c.prepareStatement("select PRIVILEGE, ADMIN_OPTION from role_sys_privs UNION select PRIVILEGE, ADMIN_OPTION from user_sys_privs");
			rs = stmt.executeQuery();
			while ( rs.next() )
			{
				String priv_name = rs.getString("PRIVILEGE");
				String admin_flag = rs.getString("ADMIN_OPTION");

				// Any ADMIN_OPTION value other than exactly "NO" is treated as grantable.
				Privilege priv = new Privilege(priv_name, ( ! admin_flag.equals("NO")));

				m_privileges.put(priv_name, priv);
			}
		}
		finally
		{
			try
			{
				rs.close();
				stmt.close();
			}
			catch ( Exception e )
			{

			}
		}
    }

    private void loadRoles(Connection c) throws SQLException
    {
		m_roles = new Hashtable<String,Privilege>();
		// The join to USER_USERS keeps only role grants whose username is the current user's.
		String sqlStatement =
			"SELECT GRANTED_ROLE, ADMIN_OPTION FROM USER_ROLE_PRIVS A, USER_USERS B WHERE A.USERNAME = B.USERNAME";

		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try {

			pStmt = c.prepareStatement(sqlStatement);
			rs = pStmt.executeQuery();

			while ( rs.next() )
			{
				String role = rs.getString("GRANTED_ROLE");
				String grantable = rs.getString("ADMIN_OPTION");

				Privilege priv = new Privilege(role, ( ! grantable.equals("NO")));

				m_roles.put(role, priv);
			}
		}
		finally
		{
			try
			{
				rs.close();
				pStmt.close();
			}
			catch ( Exception e )
			{

			}
		}
    }



    private boolean checkSysDba(Connection c) throws SQLException
	{
		// A non-zero count of SYSDBA in the session's privileges marks the connection as SYSDBA.
		String sql_stmt = "select count(*) from session_privs where privilege = 'SYSDBA'";

		Statement stmt = null;
		ResultSet rs = null;

		try
		{
			stmt = c.createStatement();
			rs = stmt.executeQuery(sql_stmt);

			// An aggregate count with no GROUP BY returns exactly one row, so the result of next()
			// is not checked.
			rs.next();
			int count = rs.getInt(1);
			return (count != 0);
		}
		finally
		{
            CloseableResultSet.close(stmt, rs);
		}

    }

}
