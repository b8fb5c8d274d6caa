// Stand-in for the IDE host API (oracle.ide.help): a help topic id (the stand-in has no help content).
package oracle.ide.help;

public class HelpInfo {
    public HelpInfo(String topic) {
    }
}
