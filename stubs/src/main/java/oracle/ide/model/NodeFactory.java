// Stand-in for the IDE host API (oracle.ide.model): one node per URL, created on demand.
package oracle.ide.model;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NodeFactory {
    private static final Map<String, Node> s_nodes = new ConcurrentHashMap<>();

    private NodeFactory() {
    }

    public static Node find(URL url) {
        return s_nodes.get(url.toString());
    }

    @SuppressWarnings("deprecation")
    public static synchronized Node findOrCreate(Class<? extends Node> type, URL url)
            throws InstantiationException, IllegalAccessException {
        Node n = s_nodes.get(url.toString());
        if (n == null) {
            n = type.newInstance();
            n.setURL(url);
            s_nodes.put(url.toString(), n);
        }
        return n;
    }

    public static void uncache(URL url) {
        s_nodes.remove(url.toString());
    }
}
