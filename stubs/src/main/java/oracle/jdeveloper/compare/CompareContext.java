// Stand-in for the IDE's compare API (oracle.jdeveloper.compare): the sides of a comparison kept in a context.
package oracle.jdeveloper.compare;

import oracle.ide.Context;
import oracle.javatools.compare.CompareContributor;

public final class CompareContext {
    private CompareContext() {
    }

    public static void setContributors(Context context, CompareContributor[] contributors) {
        context.setProperty("CompareContext.contributors", contributors);
    }
}
