// Stand-in for the IDE host API (oracle.ide.panels): a page told when the wizard or dialog finishes or cancels.
package oracle.ide.panels;

public interface CommitListener {
    void checkCommit(ApplyEvent event) throws TraversalException;

    void commit(ApplyEvent event) throws TraversalException;

    void rollback(ApplyEvent event);

    void cancel(ApplyEvent event);
}
