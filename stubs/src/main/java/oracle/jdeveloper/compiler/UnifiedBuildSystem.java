// Stand-in for the IDE's build system (oracle.jdeveloper.compiler): only its log, whose pages live in the IDE's log window.
package oracle.jdeveloper.compiler;

import oracle.ide.log.LogPage;

public final class UnifiedBuildSystem {
    public static final IdeLog ideLog = new IdeLog();

    private UnifiedBuildSystem() {
    }

    /** The build log; the stand-in keeps no asynchronous pages, so unregistering has nothing to remove. */
    public static final class IdeLog {
        public void unregisterAsynchronousLogPage(LogPage page) {
        }
    }
}
