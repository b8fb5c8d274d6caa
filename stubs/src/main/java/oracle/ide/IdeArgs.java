// Stand-in for the IDE host API (oracle.ide): the program's command-line arguments.
package oracle.ide;

public final class IdeArgs {
    private final String[] m_args;

    IdeArgs(String[] args) {
        m_args = args;
    }

    public String[] getArgs() {
        return m_args.clone();
    }
}
