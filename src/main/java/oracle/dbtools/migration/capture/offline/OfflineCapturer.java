package oracle.dbtools.migration.capture.offline;

import java.util.ArrayList;
import java.util.Properties;

import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * A platform's offline capture: the scripts that unload the source metadata, and the loading of their output.
 */
public interface OfflineCapturer
{
    void setSelectedDatabaseList(ArrayList<String> databases);

    /**
     * Prepares the capture of the output found at the path (directory or file) with the properties of its .ocp
     * file.
     *
     * @return the project name, or null if the output cannot be read
     */
    String captureInitialize(String path, Properties properties, MigrationStorer storer) throws OfflineCaptureException;

    /**
     * @param scriptType 1 Windows, 2 Linux
     * @return the names of the script resources (beside the capturer's class), or null if it generates them
     */
    String[] getScriptFiles(int scriptType);

    /**
     * @return the names of the scripts written to the directory
     */
    String[] generateScripts(String outputDir, int scriptType) throws OfflineCaptureException;

    /**
     * @return the resource name of the enterprise capture definition (absolute, or relative to the capture package)
     */
    String getEnterpriseCaptureFileName();
}
