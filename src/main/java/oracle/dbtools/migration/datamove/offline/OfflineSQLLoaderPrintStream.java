/*
 * Writes the files of an offline load into the write directory, with at most one file open at a
 * time in m_file: each open closes the current file first, and println writes to whichever file is
 * open, so it must follow an open. startDatabase creates the log directory and opens pre_load.sql,
 * each table opens its control file and closes it at endTable, openEnableSQLFile opens
 * post_load.sql, and endDatabase and winPrintstream open the two loader scripts. buildCallerScript
 * writes top-level scripts that run the script of each sub-directory.
 */
package oracle.dbtools.migration.datamove.offline;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.logging.Level;

import oracle.ide.Ide;

/**
 * Writes the Oracle side of an offline data move, per schema directory:
 * pre_load.sql (disable constraints and triggers), control/&lt;table&gt;.ctl,
 * post_load.sql (enable them again) and the loader scripts oracle_loader.sh/.bat.
 */
public class OfflineSQLLoaderPrintStream extends OfflineDatamovePrintStream {

    private static final String PRE_LOAD = "pre_load.sql";
    private static final String POST_LOAD = "post_load.sql";
    private static final String LOADER = "oracle_loader";

    /** Tables whose control files were written for the current schema. */
    ArrayList<String> m_createdFiles = new ArrayList<String>();
    private PrintWriter m_file;

    public OfflineSQLLoaderPrintStream(String targetPlatformName, String timestamp, String migrationDirName) {
        super(targetPlatformName, timestamp, migrationDirName);
    }

    @Override
    public void println(String s) {
        m_file.println(s);
    }

    @Override
    public void startDatabase() {
        // mkdirs also creates missing parent directories and leaves an existing directory as it
        // is.
        new File(getWriteDir(), "log").mkdirs();
        open(PRE_LOAD);
    }

    @Override
    public void endDatabase() {
        open(LOADER + ".sh");
    }

    @Override
    public void startTable(String tableName) {
        // Table EMP is written to control/EMP.ctl under the write directory.
        open("control" + File.separator + tableName + ".ctl");
        m_createdFiles.add(tableName);
    }

    @Override
    public void endTable() {
        finished();
    }

    @Override
    public void finished() {
        // The null check lets endTable and open both call this without closing a file twice.
        if (m_file != null) {
            m_file.close();
            m_file = null;
        }
    }

    void openEnableSQLFile() {
        open(POST_LOAD);
    }

    void winPrintstream() {
        open(LOADER + ".bat");
    }

    /**
     * Writes loader scripts into the write directory that run the loader script of each sub-directory.
     */
    void buildCallerScript() {
        // listFiles gives null if the directory cannot be read, which the loop's null test treats
        // as no sub-directories.
        File[] dirs = new File(getWriteDir()).listFiles();
        PrintWriter unix = writer(LOADER + ".sh");
        PrintWriter windows = writer(LOADER + ".bat");
        unix.println("#!/bin/sh");
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            if (dirs[i].isDirectory()) {
                // Each Unix line runs in a subshell, so its cd does not carry over to the next
                // line, and "$@" passes on the caller's arguments; the Windows line uses pushd,
                // popd and %* to the same end.
                unix.println("(cd \"" + dirs[i].getName() + "\" && sh " + LOADER + ".sh \"$@\")");
                windows.println("pushd \"" + dirs[i].getName() + "\" & call " + LOADER + ".bat %* & popd");
            }
        }
        unix.close();
        windows.close();
    }

    private void open(String fileName) {
        finished();
        m_file = writer(fileName);
    }

    private PrintWriter writer(String fileName) {
        String path = getWriteDir() + File.separator + fileName;
        try {
            String encoding = Ide.getEnvironOptions().getEncoding();
            // Without an IDE encoding the platform's default encoding is used.
            return encoding == null ? new PrintWriter(path) : new PrintWriter(path, encoding);
        } catch (IOException e) {
            // On failure the path and error are logged and a writer that discards all output is
            // returned, so the run goes on without this file.
            m_logger.log(Level.SEVERE, Messages.getString("OfflineSQLLoaderPrintStream.0"), new Object[] { path, e.getMessage() }); //$NON-NLS-1$
            return new PrintWriter(Writer.nullWriter());
        }
    }
}
