package oracle.dbtools.migration.generate;

import java.io.PrintStream;

/**
 * Output stream of one file of the one-file-per-object generation.
 */
public class FileDumpGenerationOutputStream extends SimpleGenerationOutputStream {

    public FileDumpGenerationOutputStream(PrintStream printStream) {
        super(printStream);
    }
}
