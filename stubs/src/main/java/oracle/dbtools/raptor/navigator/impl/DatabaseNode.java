// Stand-in for SQL Developer's database node (oracle.dbtools.raptor.navigator.impl); the stand-in's navigators have none.
package oracle.dbtools.raptor.navigator.impl;

public abstract class DatabaseNode extends DatabaseElement {
    private DatabaseNode() {
        super(null, null);
    }
}
