// Stand-in for the IDE's database API (oracle.javatools.db): a schema object.
package oracle.javatools.db;

public class Schema implements DBObject {
    public Schema(String name) {
    }

    public String getType() {
        return "SCHEMA";
    }
}
