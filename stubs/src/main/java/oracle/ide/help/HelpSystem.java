// Stand-in for the IDE host API (oracle.ide.help): help registration, a no-op (the stand-in has no help content).
package oracle.ide.help;

import java.awt.Component;

public final class HelpSystem {
    private static final HelpSystem s_instance = new HelpSystem();

    public static HelpSystem getHelpSystem() {
        return s_instance;
    }

    public void registerTopic(Component c, String topic) {
    }
}
