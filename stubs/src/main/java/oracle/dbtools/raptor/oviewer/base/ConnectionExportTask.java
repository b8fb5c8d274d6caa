// Stand-in for SQL Developer's DB doc task (oracle.dbtools.raptor.oviewer.base): writes HTML documentation of a node into a directory.
package oracle.dbtools.raptor.oviewer.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.navigator.model.DBFolderInstance;
import oracle.dbtools.raptor.utils.DBObject;

/** The subclass writes the pages in createNodeTypes; the directory gets a plain dbdoc.css. */
public abstract class ConnectionExportTask extends DatabaseQueryTask<File> {
    private static final String CSS = "body{font-family:sans-serif} table{border-collapse:collapse} td,th{border:1px solid #999;padding:2px 6px}";
    private final File m_dir;

    protected ConnectionExportTask(String name, File dir, DBObject dbObject) {
        super(name, IRaptorTaskRunMode.IDE_STATUSBAR, true, true, true);
        m_dir = dir;
    }

    protected abstract void createNodeTypes(File dir) throws IOException, ExecutionException;

    protected File doWork() throws TaskException {
        try {
            m_dir.mkdirs();
            Files.write(new File(m_dir, "dbdoc.css").toPath(), CSS.getBytes(StandardCharsets.UTF_8));
            createNodeTypes(m_dir);
        } catch (IOException | ExecutionException e) {
            throw new TaskException(e);
        }
        return m_dir;
    }

    protected void setProgressbarMsg(String message) {
        setMessage(message);
    }

    /** The stand-in documents every folder, so there is nothing to filter. */
    public void setFilter(DBFolderInstance[] folders) {
    }

    /** The stand-in writes a page for every node, empty or not. */
    public void setGenerateEmptyTypes(boolean generate) {
    }

    protected boolean copyResourceFile(File dir, URL resource, String name) {
        try (InputStream in = resource.openStream()) {
            Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            setMessage(e.getMessage());
            return false;
        }
    }

    protected List<DisplayModel> buildPlSqlModels(DBObject dbObject) {
        return Collections.emptyList();
    }

    public static Writer getFileWriter(String path) throws IOException {
        return new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8);
    }

    public static void writeStyleSheetTag(Writer writer, String relativePath) throws IOException {
        writer.write("<head><link rel=\"stylesheet\" type=\"text/css\" href=\"" + relativePath + "dbdoc.css\"/></head>\n");
    }

    public static String getEncodedURLName(String name) throws UnsupportedEncodingException {
        return URLEncoder.encode(name, "UTF-8");
    }
}
