// Stand-in for SQL Developer's internal options (oracle.dbtools.raptor.config): system-level settings such as the user-agent extras.
package oracle.dbtools.raptor.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NonUserConfigOptions {
    private static final String USER_AGENT = "raptor.user.agent.extras";
    private static final Map<String, String> s_options = new ConcurrentHashMap<>();

    private NonUserConfigOptions() {
    }

    public static String get(String key) {
        return s_options.get(key);
    }

    public static synchronized void addUserAgent(String agent) {
        String cur = s_options.get(USER_AGENT);
        s_options.put(USER_AGENT, cur == null || cur.isEmpty() ? agent : cur + " " + agent);
    }

    public static synchronized void removeUserAgent(String agent) {
        String cur = s_options.get(USER_AGENT);
        if (cur != null)
            s_options.put(USER_AGENT, cur.replace(agent, "").trim().replaceAll(" +", " "));
    }
}
