// Stand-in for the IDE host API (oracle.ide.model): a node whose content is text (read from its URL).
package oracle.ide.model;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class TextNode extends Node {
    public TextNode() {
    }

    public TextNode(URL url) {
        super(url);
    }

    public String getText() throws IOException {
        try (InputStream in = getURL().openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
