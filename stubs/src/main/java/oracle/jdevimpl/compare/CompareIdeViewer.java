// Stand-in for the IDE's compare implementation (oracle.jdevimpl.compare).
package oracle.jdevimpl.compare;

public final class CompareIdeViewer {
    private CompareIdeViewer() {
    }

    public static String getCompareNotAvailableMessage(CompareInvocation invocation, Throwable failure) {
        return "Compare not available: " + failure.getMessage();
    }
}
