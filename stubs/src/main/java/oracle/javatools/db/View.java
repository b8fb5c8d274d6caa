// Stand-in for the IDE's database API (oracle.javatools.db): a view object.
package oracle.javatools.db;

public class View implements DBObject {
    public View(String name, Schema schema) {
    }

    public String getType() {
        return "VIEW";
    }
}
