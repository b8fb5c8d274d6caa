// Stand-in for SQL Developer's "Other Users" node (oracle.dbtools.raptor.navigator.impl); the stand-in's navigators have none.
package oracle.dbtools.raptor.navigator.impl;

public abstract class OtherSchemasFolder extends DatabaseElement {
    private OtherSchemasFolder() {
        super(null, null);
    }
}
