// Stand-in for the IDE's compare API (oracle.jdeveloper.compare): the text at a URL as one side of a comparison.
package oracle.jdeveloper.compare;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import oracle.javatools.compare.CompareContributor;

public class URLContributor implements CompareContributor {
    private final URL m_url;

    public URLContributor(URL url) {
        m_url = url;
    }

    public String getText() throws IOException {
        try (InputStream in = m_url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
