// Stand-in for the IDE's compare implementation (oracle.jdevimpl.compare): compare nodes have URLs ide.compare:<sequence>.
package oracle.jdevimpl.compare;

import java.net.URL;
import oracle.ide.net.URLFactory;
import oracle.javatools.compare.CompareContributor;

public final class CompareURLHelper {
    private CompareURLHelper() {
    }

    public static URL newCompareURL(CompareContributor source, CompareContributor target, int sequence) {
        return URLFactory.newURL("ide.compare", String.valueOf(sequence));
    }

    public static int getSequence(URL url) {
        return Integer.parseInt(url.getPath());
    }
}
