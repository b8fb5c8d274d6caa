// Stand-in for SQL Developer's script runner (oracle.dbtools.raptor.newscriptrunner): one statement of a script.
package oracle.dbtools.raptor.newscriptrunner;

public interface ISQLCommand {
    String getSql();

    void setSql(String sql);

    String getSQLOrig();
}
