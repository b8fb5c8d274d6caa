// Stand-in for the IDE host API (oracle.ide.wizard): a wizard step: its title and the page class shown for it.
package oracle.ide.wizard;

public class Step {
    final String m_title;
    final Class<?> m_pageClass;

    /**
     * The help id is dropped here; the host's Step keeps it for the step's help.
     */
    public Step(String title, Class<?> pageClass, String helpId) {
        m_title = title;
        m_pageClass = pageClass;
    }
}
