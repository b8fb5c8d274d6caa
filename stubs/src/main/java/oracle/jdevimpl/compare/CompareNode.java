// Stand-in for the IDE's compare implementation (oracle.jdevimpl.compare): the node a compare editor shows.
package oracle.jdevimpl.compare;

import oracle.ide.model.Node;
import oracle.javatools.compare.CompareContributor;
import oracle.javatools.compare.CompareModel;

/**
 * Source and target are ignored; only model and message are kept.
 */
public class CompareNode extends Node {
    private CompareModel m_model;
    private String m_message;

    public void setSource(CompareContributor source) {
    }

    public void setTarget(CompareContributor target) {
    }

    public void setModel(CompareModel model) {
        m_model = model;
    }

    CompareModel getModel() {
        return m_model;
    }

    public void setMessage(String message) {
        m_message = message;
    }

    String getMessage() {
        return m_message;
    }
}
