// Stand-in for the IDE's compare implementation (oracle.jdevimpl.compare): a requested comparison and why it cannot run, if it cannot.
package oracle.jdevimpl.compare;

import java.io.IOException;
import oracle.javatools.compare.CompareContributor;

public class CompareInvocation {
    private IOException m_failure;

    CompareInvocation(CompareContributor source, CompareContributor target) {
        try {
            source.getText();
            target.getText();
        } catch (IOException e) {
            m_failure = e;
        }
    }

    public IOException getFailure() {
        return m_failure;
    }
}
