// Stand-in for the IDE host API (oracle.ide.config): environment options (file encoding, line breaks).
package oracle.ide.config;

import java.nio.charset.Charset;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;

public final class EnvironOptions extends HashStructureAdapter {
    private EnvironOptions(PropertyStorage storage) {
        super(findOrCreate(storage, "oracle.ide.config.EnvironOptions"));
    }

    public static EnvironOptions getInstance(PropertyStorage storage) {
        return new EnvironOptions(storage);
    }

    public String getEncoding() {
        return _hash.getString("encoding", Charset.defaultCharset().name());
    }

    public String getLineBreakSequence() {
        return _hash.getString("lineBreak", System.lineSeparator());
    }
}
