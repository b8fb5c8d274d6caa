// Stand-in for the IDE host API (oracle.ide.model): an object others observe.
package oracle.ide.model;

public interface Subject {
    void attach(Observer observer);

    void detach(Observer observer);

    void notifyObservers(Object observed, UpdateMessage message);
}
