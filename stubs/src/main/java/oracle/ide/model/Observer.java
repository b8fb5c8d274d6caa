// Stand-in for the IDE host API (oracle.ide.model): told of a Subject's updates.
package oracle.ide.model;

public interface Observer {
    void update(Object observed, UpdateMessage message);
}
