// Stand-in for the IDE's database API (oracle.javatools.db): a table object.
package oracle.javatools.db;

public class Table implements DBObject {
    public Table(String name, Schema schema) {
    }

    public String getType() {
        return "TABLE";
    }
}
