// Stand-in for the IDE host API (oracle.javatools.data): a list value inside a HashStructure.
package oracle.javatools.data;

import java.util.ArrayList;

public class ListStructure extends ArrayList<Object> {
    public static ListStructure newInstance() {
        return new ListStructure();
    }
}
