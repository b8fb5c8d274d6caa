// Stand-in for SQL Developer's connection API (oracle.dbtools.raptor.connections): told when connections are added, removed, opened or closed.
package oracle.dbtools.raptor.connections;

public interface ConnectionListener {
    void connectionAdded(ConnectionEvent event);

    void connectionRemoved(ConnectionEvent event);

    void connectionRenamed(ConnectionEvent event);

    void connectionModified(ConnectionEvent event);

    void connectionOpened(ConnectionEvent event);

    void connectionClosed(ConnectionEvent event);
}
