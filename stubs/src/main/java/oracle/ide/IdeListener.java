// Stand-in for the IDE host API (oracle.ide): listener for IDE life-cycle events.
package oracle.ide;

public interface IdeListener {
    void addinsLoaded(IdeEvent event);

    void mainWindowOpened(IdeEvent event);

    void mainWindowClosing(IdeEvent event);
}
