// Stand-in for SQL Developer's resource lookup (oracle.dbtools.util): the class-path locations of a resource folder.
package oracle.dbtools.util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Resource {
    private Resource() {
    }

    /** Each class-path location of the folder, ending with "/". */
    public static URL[] getPath(String folder) {
        List<URL> result = new ArrayList<>();
        try {
            for (URL u : Collections.list(Resource.class.getClassLoader().getResources(folder)))
                result.add(u.toString().endsWith("/") ? u : new URL(u + "/"));
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            return new URL[0];
        }
        return result.toArray(new URL[0]);
    }
}
