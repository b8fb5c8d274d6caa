// Stand-in for SQL Developer's worksheet (oracle.dbtools.worksheet.editor): a window showing a script, with a button that
// runs it on the connection and shows the output.
package oracle.dbtools.worksheet.editor;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.utils.Connections;

public final class OpenWorksheetWizard {
    private OpenWorksheetWizard() {
    }

    public static void openNewWorksheet(String connName, URL script) {
        JTextArea text = new JTextArea(30, 100);
        JTextArea output = new JTextArea(10, 100);
        try (InputStream in = script.openStream()) {
            text.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            text.setText("-- cannot read " + script + ": " + e.getMessage());
        }
        JButton run = new JButton("Run Script");
        run.addActionListener(e -> {
            run.setEnabled(false);
            new SwingWorker<String, Void>() {
                protected String doInBackground() throws Exception {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ScriptExecutor runner = new ScriptExecutor(text.getText(), Connections.getInstance().getConnection(connName));
                    runner.setOut(out);
                    runner.run();
                    return out.toString(StandardCharsets.UTF_8);
                }

                protected void done() {
                    try {
                        output.setText(get());
                    } catch (Exception ex) {
                        output.setText(String.valueOf(ex.getCause()));
                    }
                    run.setEnabled(true);
                }
            }.execute();
        });
        JFrame frame = new JFrame(Connections.getDisplayName(connName) + " - " + script.getPath());
        frame.add(run, BorderLayout.NORTH);
        frame.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(text), new JScrollPane(output)), BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
    }
}
