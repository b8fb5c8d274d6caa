/*
 * File handler that writes migration log records as XML to a single file in the IDE user settings
 * directory, replacing the file's contents instead of appending when the handler is created. Its
 * XMLFormatter drops some per-record elements and the DTD line from the header, and nests the
 * child records of an attached LogInfo inside their parent record.
 */
package oracle.dbtools.migration.workbench.core.logging;

import java.io.IOException;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.XMLFormatter;

import oracle.ide.Ide;

public final class MigrationFileHandler extends FileHandler {
    /**
     * Byte limit passed to FileHandler; with a file count of 1, reaching this limit restarts the
     * same file from empty.
     */
    private static final int MAX_LOG_FILE_SIZE = 50000000;
    private static final String MIGRATION_ERROR_LOG_FILE = 
        Ide.getUserSettingsDirectory() + "MigrationErrorLog.xml";
    
    public MigrationFileHandler() throws IOException {
        super(MIGRATION_ERROR_LOG_FILE, MAX_LOG_FILE_SIZE, 1, false);

        setFormatter(new XMLFormatter() {
                        public String format(LogRecord record) {
                            String formatted = super.format(record);
                            // Matches a whole line holding a method, millis, sequence or thread
                            // element, up to a line-separator character, so those lines are
                            // removed from the output.
                            String bogusXml =
                                ".*<(" + "(method)|(millis)|(sequence)|(thread)" + ")>.*[" +
                                System.getProperty("line.separator") + "]";
                            formatted = formatted.replaceAll(bogusXml, "");
                            List<LogInfo> info =
                                MigrationLogUtil.searchParameterByType(record.getParameters(),
                                                                       LogInfo.class);
                            // Only a record with exactly one LogInfo parameter is nested. The
                            // closing tag is removed, each child is formatted recursively through
                            // this same method and appended, and then the tag is restored.
                            if (info.size() == 1) {
                                formatted = formatted.replace("</record>", "");
                                StringBuffer recordAsString = new StringBuffer(formatted);
                                /* object and its children or no object */
                                for (LogRecord child : info.get(0).getChildRecords()) {
                                    recordAsString.append(format(child));
                                }
                                recordAsString.append("</record>" + System.getProperty("line.separator"));
                                formatted = recordAsString.toString();
                            }
                            return formatted;
                        }


                        public String getHead(Handler h) {
                            String head = super.getHead(h);
                            head =
                                    head.replaceAll(".*(logger\\.dtd).*[" + System.getProperty("line.separator") +
                                                    "]", "");
                        
                            return head;
                        }

                    });
    }
}
