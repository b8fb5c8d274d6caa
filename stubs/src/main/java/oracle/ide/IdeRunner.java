// Stand-in for the IDE host API (oracle.ide): a headless command runner, chosen by name on the command line.
package oracle.ide;

public abstract class IdeRunner {
    public abstract void runCommand(IdeStarter starter);
}
