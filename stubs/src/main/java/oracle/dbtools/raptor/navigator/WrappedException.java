// Stand-in for SQL Developer's navigator exception (oracle.dbtools.raptor.navigator): an IOException carrying the real cause.
package oracle.dbtools.raptor.navigator;

import java.io.IOException;

public class WrappedException extends IOException {
    public WrappedException(Throwable cause) {
        super(cause);
    }
}
