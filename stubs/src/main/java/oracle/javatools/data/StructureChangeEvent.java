// Stand-in for the IDE host API (oracle.javatools.data): the changes of one HashStructure update.
package oracle.javatools.data;

import java.util.List;

public final class StructureChangeEvent {
    private final List<ChangeInfo> m_details;

    StructureChangeEvent(List<ChangeInfo> details) {
        m_details = details;
    }

    public List<ChangeInfo> getChangeDetails() {
        return m_details;
    }
}
