/*
 * Parses command-line connection strings with ConnectionDetails, checks the parsed fields, and
 * checks that getUrlFormat gives back the input string unchanged.
 */
package oracle.dbtools.migration.command_line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConnectionDetailsTest {

    @Test
    public void oracleSidAndServiceRoundTrip() {
        // A colon before XE makes it a SID; a slash, as in the next case, makes it a service name,
        // and the other getter stays null.
        ConnectionDetails sid = new ConnectionDetails("targetora:oracle:scott/tiger@localhost:1521:XE");
        assertEquals("XE", sid.getSid());
        assertNull(sid.getService());
        assertEquals("1521", sid.getPort());
        assertEquals("targetora:oracle:scott/tiger@localhost:1521:XE", sid.getUrlFormat());

        ConnectionDetails service = new ConnectionDetails("targetora:oracle:scott/tiger@localhost:1521/XEPDB1");
        assertEquals("XEPDB1", service.getService());
        assertNull(service.getSid());
        assertEquals("targetora:oracle:scott/tiger@localhost:1521/XEPDB1", service.getUrlFormat());
    }

    @Test
    public void optionsAndSpecialLogins() {
        // The password itself contains @: the host db1 is taken after the final @, leaving p@ss,
        // and the ;sysdba option comes back in upper case as the role.
        ConnectionDetails sys = new ConnectionDetails("superora:oracle:sys/p@ss@db1;sysdba");
        assertEquals("p@ss", sys.getPassword());
        assertEquals("db1", sys.getHost());
        assertEquals("SYSDBA", sys.getRole());
        assertEquals("superora:oracle:sys/p@ss@db1;sysdba", sys.getUrlFormat());

        // A mkrepouser string has no host part; its super= option names another connection.
        ConnectionDetails repo = new ConnectionDetails("migrepo:mkrepouser:migrepo/migrepo;super=superora");
        assertEquals("superora", repo.getSuperConn());
        assertNull(repo.getHost());
        assertEquals("migrepo:mkrepouser:migrepo/migrepo;super=superora", repo.getUrlFormat());

        // An empty user and password before @ means OS authentication, while a user with an empty
        // password means the default password; for sybase, the part after / is read as the SID.
        assertTrue(new ConnectionDetails("os:oracle:/@h:1521:XE").isOSAuthentication());
        assertTrue(new ConnectionDetails("syb:sybase:sa/@h:5000/pubs2").isDefaultPasswordUsed());
        assertEquals("pubs2", new ConnectionDetails("syb:sybase:sa/@h:5000/pubs2").getSid());
        // A bare name with no type still parses, and its db type is null.
        assertNull(new ConnectionDetails("migrepo").getDbType());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownOptionIsRejected() {
        // sysoper is not an accepted option, so the constructor throws.
        new ConnectionDetails("a:oracle:u/p@h:1:S;sysoper");
    }
}
