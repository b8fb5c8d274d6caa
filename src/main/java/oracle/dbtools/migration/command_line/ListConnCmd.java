/*
 * Lists every connection known to Connections, grouped by the "driver" property, one line per
 * connection in the form "name : url". The repository connection is prefixed with "* " and the
 * password is masked as asterisks. Groups are kept in a HashMap, so their print order is not
 * fixed; within a group, connections keep the order of getConnNames. formatURL turns each
 * connection's properties into a ConnectionDetails and uses its URL format.
 */
package oracle.dbtools.migration.command_line;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import oracle.dbtools.raptor.utils.Connections;

public class ListConnCmd extends MigrationCmd {
	public static final String m_cmdName = "lsconn";
	
	public ListConnCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
		super(m_cmdName, details, out, isSilent);
	}

	@Override
	protected void executeImpl() {

		String[] names = Connections.getInstance().getConnNames();

		// Maps a driver name to its group; a null driver is a valid HashMap key, so connections
		// without one share one group.
		HashMap<String, DatabaseGroup> list = new HashMap<String, DatabaseGroup>();

		for (String name : names) {

			String displayName = Connections.getInstance().getDisplayName(name);

			Properties connProp = Connections.getInstance().getConnectionInfo(name);

			// Group by driver name
			String driverName = connProp.getProperty("driver");

			DatabaseDetails d = new DatabaseDetails(displayName, connProp);

			if (list.containsKey(driverName)) {
				list.get(driverName).add(d);
			} else {
				DatabaseGroup g = new DatabaseGroup(driverName);
				g.add(d);
				list.put(driverName, g);
			}
		}
		// Display the connections

		String migrationRepoName = "";
		// When the repository name cannot be found, the error is dropped and the empty name just
		// marks no line.
		try {
			migrationRepoName = CMDUtil.getRepositoryConnectionName();
		} catch (CMDLineError e) {
			// Suppress exceptions
		}

		for (DatabaseGroup l : list.values()) {
			// A blank line separates the groups.
			getCmdout().printResult(" ");

			for (DatabaseDetails detail : l.getList()) {
				String name = detail.getDisplayName();
				Properties props = detail.getProperties();

				String line = "";
				// Reassigned on every row, so each comparison uses the value produced by the
				// previous call.
				migrationRepoName = Connections.getInstance().getConnectionName(migrationRepoName);

				// Mark the repository connection
				if (name.equals(migrationRepoName)) {
					// The marker is added only when the display name equals the repository's
					// connection name exactly, case included.
					line = line + "* ";
				}

				line = line + name + " : " + formatURL(props, name);
				getCmdout().printResult(line);
			}
		}

	}

	private class DatabaseDetails {
		String m_displayName = null;
		Properties m_connProp = null;

		public DatabaseDetails(String name, Properties prop) {
			m_displayName = name;
			m_connProp = prop;
		}

		public String getDisplayName() {
			return m_displayName;
		}

		public Properties getProperties() {
			return m_connProp;
		}
	}

	private class DatabaseGroup {
		String m_group = null;
		ArrayList<DatabaseDetails> m_list = new ArrayList<DatabaseDetails>();

		public DatabaseGroup(String group) {
			m_group = group;
		}

		public void add(DatabaseDetails details) {
			m_list.add(details);
		}

		public ArrayList<DatabaseDetails> getList() {
			return m_list;
		}
	}

	private String formatURL(Properties connProp, String name) {

		// A fresh ConnectionDetails is filled from the connection's properties, so the printed URL
		// reflects the saved settings with a masked password.
		ConnectionDetails details = new ConnectionDetails();
		details.setConnName(name);
		details.setUsername(connProp.getProperty("user"));
		details.setPassword("********");

		details.setHost(connProp.getProperty("hostname"));
		details.setPort(connProp.getProperty("port"));
		details.setSid(connProp.getProperty("sid"));
		details.setService(connProp.getProperty("serviceName"));
		// Sysdba is set when the role property is present and not blank after trimming.
		details.setSysdba(connProp.getProperty("role") == null ? false : !connProp.getProperty("role").trim().equals(""));

		// The driver match ignores case; any driver containing "oracle" yields the oracle type.
		// Otherwise the type comes from customUrl, and a customUrl matching neither sybase nor
		// sqlserver leaves the type unset.
		if (connProp.getProperty("driver").toLowerCase().indexOf("oracle") != -1) {
			details.setDbType("oracle");

		} else {

			if(connProp.getProperty("customUrl", "").toLowerCase().indexOf("sybase") != -1){
				details.setDbType("sybase");
				 int service_index = connProp.getProperty("customUrl").lastIndexOf("/");
					details.setService( connProp.getProperty("customUrl").substring(service_index+1));
			

			}
			else if(connProp.getProperty("customUrl", "").toLowerCase().indexOf("sqlserver") != -1){
				details.setDbType("sqlserver");
				 int service_index = connProp.getProperty("customUrl").lastIndexOf("/");
					details.setService( connProp.getProperty("customUrl").substring(service_index+1));
				
			}
		}

		return details.getUrlFormat();
	}

}
