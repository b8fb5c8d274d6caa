// Stand-in for the IDE host API (oracle.ide.wizard): builds the wizard's state machine; addStateTrans applies to the state last added.
package oracle.ide.wizard;

public class FSMBuilder {
    private final FSM m_fsm = new FSM();
    private FSM.State m_last;

    private void add(String name, Step step, String next) {
        m_last = new FSM.State(step, next);
        m_fsm.m_states.put(name, m_last);
    }

    public void newStartState(Step step, String next) {
        add(FSM.START, step, next);
    }

    public void newState(String name, Step step, String next) {
        add(name, step, next);
    }

    public void newFinalState(String name, Step step) {
        add(name, step, null);
    }

    public void addStateTrans(String transition, String target) {
        m_last.m_transitions.put(transition, target);
    }

    public FSM getFSM() throws FSMInvalidException {
        for (FSM.State s : m_fsm.m_states.values()) {
            if (s.m_next != null && !m_fsm.m_states.containsKey(s.m_next))
                throw new FSMInvalidException("No state " + s.m_next);
            for (String t : s.m_transitions.values())
                if (!m_fsm.m_states.containsKey(t))
                    throw new FSMInvalidException("No state " + t);
        }
        return m_fsm;
    }
}
