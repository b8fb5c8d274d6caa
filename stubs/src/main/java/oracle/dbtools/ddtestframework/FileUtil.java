// Stand-in for SQL Developer's test framework file helpers (oracle.dbtools.ddtestframework): read a file, append to a file.
package oracle.dbtools.ddtestframework;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public final class FileUtil {
    private FileUtil() {
    }

    /** The file's text, or null if it cannot be read. */
    public static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Appends the text (null: nothing) to the file, which is created if missing. */
    public static void appendToFile(File file, String text) throws IOException {
        Files.write(file.toPath(), text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
    }
}
