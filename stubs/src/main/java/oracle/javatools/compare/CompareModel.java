// Stand-in for the IDE's compare API (oracle.javatools.compare): the two sides being compared.
package oracle.javatools.compare;

public class CompareModel {
    private final CompareContributor m_source;
    private final CompareContributor m_target;

    public CompareModel(CompareContributor source, CompareContributor target) {
        m_source = source;
        m_target = target;
    }

    public CompareContributor getSource() {
        return m_source;
    }

    public CompareContributor getTarget() {
        return m_target;
    }
}
