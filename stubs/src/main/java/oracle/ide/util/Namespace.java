// Stand-in for the IDE host API (oracle.ide.util): named values shared by the pages of a wizard.
package oracle.ide.util;

import java.util.HashMap;

public class Namespace extends HashMap<String, Object> {
}
