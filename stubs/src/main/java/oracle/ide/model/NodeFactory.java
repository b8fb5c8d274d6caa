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

    public static Node findOrCreate(Class<? extends Node> type, URL url) {
        return s_nodes.computeIfAbsent(url.toString(), k -> {
            try {
                Node n = type.getDeclaredConstructor().newInstance();
                n.setURL(url);
                return n;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static void uncache(URL url) {
        s_nodes.remove(url.toString());
    }
}
