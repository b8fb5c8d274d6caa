// Stand-in for the IDE's database API (oracle.javatools.db): a named database object of some type.
package oracle.javatools.db;

public interface DBObject {
    String getType();
}
