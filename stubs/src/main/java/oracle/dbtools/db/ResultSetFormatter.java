// Stand-in for SQL Developer's database utilities (oracle.dbtools.db): how many rows printed query results show.
package oracle.dbtools.db;

public final class ResultSetFormatter {
    private static int s_maxRows = 5000;

    private ResultSetFormatter() {
    }

    public static void setMaxRows(int rows) {
        s_maxRows = rows;
    }

    public static int getMaxRows() {
        return s_maxRows;
    }
}
