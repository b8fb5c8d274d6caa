// Stand-in for the IDE's compare implementation (oracle.jdevimpl.compare).
package oracle.jdevimpl.compare;

import oracle.javatools.compare.CompareContributor;
import oracle.javatools.compare.CompareModel;

public final class CompareUtil {
    private CompareUtil() {
    }

    public static CompareInvocation createInvocationContext(CompareContributor source, CompareContributor target) {
        return new CompareInvocation(source, target);
    }

    /** Null when the sides cannot be read. */
    public static CompareModel createCompareModel(CompareContributor source, CompareContributor target, CompareInvocation invocation) {
        return invocation.getFailure() == null ? new CompareModel(source, target) : null;
    }
}
