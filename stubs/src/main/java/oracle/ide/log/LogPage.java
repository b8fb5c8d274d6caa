// Stand-in for the IDE host API (oracle.ide.log): a page of the log window.
package oracle.ide.log;

public interface LogPage {
    void log(Object cargo);
}
