// Stand-in for the IDE host API (oracle.ide.wizard): the wizard's states: a step, a default next state and named transitions.
package oracle.ide.wizard;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FSM {
    static final String START = "";
    final Map<String, State> m_states = new LinkedHashMap<>();

    static final class State {
        final Step m_step;
        final String m_next;
        final Map<String, String> m_transitions = new HashMap<>();

        State(Step step, String next) {
            m_step = step;
            m_next = next;
        }
    }
}
