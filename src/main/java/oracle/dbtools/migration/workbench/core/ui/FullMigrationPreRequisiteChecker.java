/*
 * Runs a fixed sequence of checks before a quick migration and tells every registered listener
 * when each check starts and how it ends. In order, it connects to the source, finds a plugin for
 * it, connects to an Oracle target and connects to the repository. If no repository exists, it
 * checks the rights to create one; last, it checks the target's multi-schema privileges and roles.
 * Any failure before the multi-schema check stops the run with FAILED, while missing multi-schema
 * rights only give MULTI_SCHEMA_WARNING, with the text in getPrivWarning. The connections and
 * plugin found are kept for the getters.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.repository.PrivilegeManager;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

/**
 * Checks that a quick migration can run: the source connection and its plugin, the Oracle target,
 * the repository (or the right to create it), and the target's privileges for a multi-schema migration.
 */
public class FullMigrationPreRequisiteChecker {

    /**
     * Return codes of runTests.
     */
    private static final int OK = 0;
    private static final int FAILED = 1;
    private static final int MULTI_SCHEMA_WARNING = 2;

    /**
     * Each word must appear inside some privilege granted on the repository connection; this is a
     * substring match, not an exact one.
     */
    private static final String[] REPO_PRIVILEGES = { "TABLE", "VIEW", "SEQUENCE", "PROCEDURE", "TYPE" };
    private static final String[] MULTI_SCHEMA_PRIVILEGES = { "CREATE USER", "ALTER ANY TRIGGER" };
    private static final String[] MULTI_SCHEMA_ADMIN_PRIVILEGES = { "CREATE SESSION", "CREATE VIEW" };
    private static final String[] MULTI_SCHEMA_ADMIN_ROLES = { "CONNECT", "RESOURCE" };

    private final String m_srcConnName;
    private final String m_trgConnName;
    private final String m_repoConnName;
    /**
     * Listeners are notified in registration order, and allDone empties the list.
     */
    private final List<PreReqListener> m_listeners = new ArrayList<PreReqListener>();
    private Connection m_sourceConnection;
    private Connection m_targetConnection;
    private MigrationPlugin m_plugin;
    private StringBuilder m_privWarning = new StringBuilder();

    public FullMigrationPreRequisiteChecker(String srcConnName, String trgConnName, String repoConnName) {
        m_srcConnName = srcConnName;
        m_trgConnName = trgConnName;
        m_repoConnName = repoConnName;
    }

    public void addListener(PreReqListener listener) {
        m_listeners.add(listener);
    }

    public void allDone() {
        m_listeners.clear();
    }

    /** @return OK, FAILED, or MULTI_SCHEMA_WARNING (see getPrivWarning) */
    public int runTests() {
        String test = MigrationAddinArb.format("QM_PREREQ_CHECKING_SOURCE", m_srcConnName);
        started(test);
        m_sourceConnection = connect(m_srcConnName);
        // completed reports to the listeners and returns its flag, so a failed check both shows
        // the connection name and ends the run.
        if (!completed(test, m_sourceConnection != null, m_srcConnName)) {
            return FAILED;
        }
        test = MigrationAddinArb.getString("QM_PREREQ_LOCATING_PLUGIN");
        started(test);
        m_plugin = MigrationAddin.getPluginForConnection(m_sourceConnection);
        if (!completed(test, m_plugin != null, m_plugin == null ? MigrationAddinArb.getString("DataMove_PLUGIN_NOT_FOUND") : m_plugin.getPlatformName())) {
            return FAILED;
        }
        test = MigrationAddinArb.format("QM_PREREQ_CHECKING_TARGET", m_trgConnName);
        started(test);
        m_targetConnection = connect(m_trgConnName);
        // Connecting is not enough for the target: it must also be an Oracle connection.
        if (!completed(test, m_targetConnection != null && Connections.getInstance().isOracle(m_targetConnection), m_trgConnName)) {
            return FAILED;
        }
        test = MigrationAddinArb.getString("QM_PREREQ_CHECKING_REPO");
        started(test);
        Connection repo = connect(m_repoConnName);
        if (!completed(test, repo != null, m_repoConnName)) {
            return FAILED;
        }
        // An existing repository needs no creation rights, so this check is skipped and never
        // reported to listeners.
        if (!RepositoryManager.doesRepositoryExist(repo)) {
            test = MigrationAddinArb.format("QM_PREREQ_CHECKING_REPO_PERMS", m_repoConnName);
            started(test);
            List<String> granted = Arrays.asList(RepositoryManager.getUserPrivileges(repo));
            // A grant list holding CREATE TABLE, CREATE VIEW, CREATE SEQUENCE, CREATE PROCEDURE
            // and CREATE TYPE passes, since each word is found inside one entry; lacking any one
            // word fails.
            boolean ok = Arrays.stream(REPO_PRIVILEGES).allMatch(p -> granted.stream().anyMatch(g -> g.contains(p)));
            if (!completed(test, ok, ok ? "" : MigrationAddinArb.getString("REPO_PERM_INFO"))) {
                return FAILED;
            }
        }
        return checkMultiSchemaPrivileges() ? OK : MULTI_SCHEMA_WARNING;
    }

    private boolean checkMultiSchemaPrivileges() {
        // Reset so that repeated runs do not pile up old warnings.
        m_privWarning = new StringBuilder();
        String privTest = MigrationAddinArb.getString("QM_PREREQ_MULTISCHEMA_PRIVS");
        String roleTest = MigrationAddinArb.getString("QM_PREREQ_MULTISCHEMA_ROLES");
        started(privTest);
        PrivilegeManager privileges;
        try {
            privileges = new PrivilegeManager(m_targetConnection);
        } catch (SQLException e) {
            warn(e.getLocalizedMessage());
            completed(privTest, false, e.getLocalizedMessage());
            return false;
        }
        for (String p : MULTI_SCHEMA_PRIVILEGES) {
            if (!privileges.hasPrivilege(p)) {
                warn(MigrationAddinArb.format("QM_NO_PRIV", p));
            }
        }
        // These privileges need the admin option, and the message says whether a privilege is
        // missing entirely or only lacks admin.
        for (String p : MULTI_SCHEMA_ADMIN_PRIVILEGES) {
            if (!privileges.hasPrivilegeWithAdmin(p)) {
                warn(MigrationAddinArb.format(privileges.hasPrivilege(p) ? "QM_NO_PRIV_ADMIN" : "QM_NO_PRIV", p));
            }
        }
        boolean privOk = m_privWarning.length() == 0;
        completed(privTest, privOk, m_privWarning.toString());
        started(roleTest);
        // Offset where the role warnings begin, so the role check reports only its own lines while
        // getPrivWarning keeps both. For example, 40 characters of privilege warnings make the
        // role text start at index 40.
        int before = m_privWarning.length();
        for (String r : MULTI_SCHEMA_ADMIN_ROLES) {
            if (!privileges.hasRoleWithAdmin(r)) {
                warn(MigrationAddinArb.format(privileges.hasRole(r) ? "QM_NO_ROLE_ADMIN" : "QM_NO_ROLE", r));
            }
        }
        boolean roleOk = m_privWarning.length() == before;
        completed(roleTest, roleOk, m_privWarning.substring(before));
        return privOk && roleOk;
    }

    private void warn(String message) {
        m_privWarning.append(message).append('\n');
    }

    private static Connection connect(String name) {
        try {
            // A null name and a DBException both give null, which the caller reports as a failed
            // check.
            return name == null ? null : Connections.getInstance().getConnection(name);
        } catch (DBException e) {
            return null;
        }
    }

    private void started(String test) {
        for (PreReqListener l : m_listeners) {
            l.testStarted(test, "");
        }
    }

    private boolean completed(String test, boolean ok, String message) {
        for (PreReqListener l : m_listeners) {
            l.testCompleted(test, ok, message);
        }
        return ok;
    }

    public String getPrivWarning() {
        return m_privWarning.toString();
    }

    public MigrationPlugin getPlugin() {
        return m_plugin;
    }

    public Connection getSourceConnection() {
        return m_sourceConnection;
    }

    public Connection getTargetConnection() {
        return m_targetConnection;
    }

    public String getSrcConnName() {
        return m_srcConnName;
    }

    public String getTrgConnName() {
        return m_trgConnName;
    }
}
