/*
 * Asks for a converted model and an output directory, then generates that model's Oracle script
 * into <model name>.sql in that directory. launch builds the panel, runs the dialog and checks the
 * choices. generate opens the output file in the IDE encoding, wraps it in a GenerateWorker inside
 * a GenerateRunnerTask, and hands the task to RaptorTaskManager. A listener on the task owns the
 * closing of the stream.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.migration.generate.GenerateWorker;
import oracle.dbtools.migration.generate.GenerationOutputStream;
import oracle.dbtools.migration.generate.SimpleGenerationOutputStream;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationFilterUtil;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedDatabases;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Generates the Oracle DDL script of a converted model into a chosen directory, then opens it.
 */
public class OfflineOracleGenerationDialog {

    /**
     * The combo is filled when the dialog object is built, so it shows the converted-database
     * nodes known at that moment. Models converted later need a new instance.
     */
    private final JComboBox<MigrationConnectionNode> m_models =
        new JComboBox<MigrationConnectionNode>(ConvertedDatabases.getInstance().getMigrationConnectionNodes());
    private final JTextField m_directory = new JTextField(30);

    public void launch() {
        JPanel panel = new JPanel(new GridBagLayout());
        m_models.setRenderer(new MdConnectionRenderer());
        JLabel modelLabel = new JLabel();
        ResourceUtils.resLabel(modelLabel, m_models, MigrationAddinArb.getString("DMSP_CONVERTED_CONNECTION_LABEL"));
        JLabel dirLabel = new JLabel();
        ResourceUtils.resLabel(dirLabel, m_directory, MigrationAddinArb.getString("OFFLINE_CAPOPT_LBL_OUTPUT_DIR"));
        JButton browse = new JButton(MigrationAddinArb.getString("OFFLINE_CAPOPT_BTN_BROWSE"));
        browse.addActionListener(e -> {
            // The chooser opens at whatever path is typed in the field, and it accepts only
            // directories. The chosen path replaces the field's text.
            JFileChooser chooser = new JFileChooser(m_directory.getText());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
                m_directory.setText(chooser.getSelectedFile().getPath());
            }
        });
        // Row 0 holds the label and the combo, which spans two columns. Row 1 holds the label, the
        // stretching directory field and the Browse button, so the combo ends where the button
        // does.
        Insets insets = new Insets(5, 5, 5, 5);
        panel.add(modelLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(m_models, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(dirLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(m_directory, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(browse, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        JEWTDialog dlg = OnePageWizardDialogFactory.createJEWTDialog(panel, null, Messages.getString("OfflineOracleGenerationDialog.0"), 3);
        if (!dlg.runDialog()) {
            return;
        }
        // The choices are checked only after the dialog is confirmed. A missing model (for example
        // when there are no converted databases) or a path that is not an existing directory shows
        // an error and stops. The directory is never created here.
        MigrationConnectionNode node = (MigrationConnectionNode) m_models.getSelectedItem();
        File dir = new File(m_directory.getText().trim());
        if (node == null || !dir.isDirectory()) {
            MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb.getString(node == null ? "INFO_DATA_MOVE_DETAIL" : "OFFLINE_DATA_MOVE_DIR_NONEXISTENT"),
                                MigrationAddinArb.getString("OfflineGeneration_GENERATION_FAILED"), null);
            return;
        }
        generate(node.getMdConnection(), dir);
    }

    private static void generate(MdConnection model, File dir) {
        try {
            // The file is named after the model, so a model named "Sales" gives <dir>/Sales.sql.
            // PrintStream truncates an existing file of that name.
            File script = new File(dir, model.getName() + ".sql");
            // With no IDE encoding set, PrintStream uses the platform default. An unknown encoding
            // name throws UnsupportedEncodingException, which is an IOException and is caught
            // below.
            String encoding = Ide.getEnvironOptions().getEncoding();
            final GenerationOutputStream out = new SimpleGenerationOutputStream(
                encoding == null ? new PrintStream(script) : new PrintStream(script, encoding));
            GenerateWorker worker = new GenerateWorker(MigrationAddin.getPersistenceManager(), model.getKey(), out,
                                                       MigrationFilterUtil.getFullFilter());
            worker.setOutputDir(dir.getPath());
            GenerateRunnerTask task = new GenerateRunnerTask(worker, script.toURI().toURL(), MigrationAddin.getRepositoryConnectionName());
            // The stream is not closed in this method. Each end state the task reports (finished,
            // failed or cancelled) closes it, so the file is released however generation ends.
            task.getDescriptor().addListener(new RaptorTaskAdapter() {
                public void taskFinished(RaptorTaskEvent event) {
                    out.close();
                }

                public void taskFailed(RaptorTaskEvent event) {
                    out.close();
                }

                public void taskCancelled(RaptorTaskEvent event) {
                    out.close();
                }
            });
            // The listener is attached before the task is queued, so no end event is missed.
            RaptorTaskManager.getInstance().addTask(task);
        } catch (IOException e) {
            MigrationLogUtil.logThrowable(e.getLocalizedMessage(), MigrationAddinArb.getString("OfflineGeneration_GENERATION_FAILED"), e);
            MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb.getString("OfflineGeneration_MOREINFORMATION"),
                                MigrationAddinArb.getString("OfflineGeneration_GENERATION_FAILED"), null);
        }
    }
}
