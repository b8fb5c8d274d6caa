// Stand-in for the IDE's compare API (oracle.javatools.compare): one side of a comparison.
package oracle.javatools.compare;

import java.io.IOException;

public interface CompareContributor {
    String getText() throws IOException;
}
