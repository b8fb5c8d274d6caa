// Stand-in for the IDE host API (oracle.ide): what the launcher hands to a command-line runner.
package oracle.ide;

public class IdeStarter {
}
