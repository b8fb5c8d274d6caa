// Stand-in for SQL Developer's URL file chooser (oracle.dbtools.raptor.ui): a JFileChooser working in file: URLs.
package oracle.dbtools.raptor.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import oracle.ide.Context;

public class URLFileChooser extends JFileChooser {
    public URLFileChooser() {
    }

    public URLFileChooser(Context context) {
    }

    public void clearChooseableURLFilters() {
        resetChoosableFileFilters();
    }

    public void setURLFilter(FileFilter filter) {
        setFileFilter(filter);
    }

    /** 0 files, 1 directories, 2 both. */
    public void setSelectionScope(int scope) {
        setFileSelectionMode(scope);
    }

    /** 0 single selection, otherwise multiple. */
    public void setSelectionMode(int mode) {
        setMultiSelectionEnabled(mode != 0);
    }

    public void setHelpID(String id) {
        putClientProperty("helpID", id);
    }

    public void setSelectedURL(URL url) {
        if (url != null) {
            setSelectedFile(new File(url.getPath()));
        }
    }

    public URL getSelectedURL() {
        File f = getSelectedFile();
        try {
            return f == null ? null : f.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public int showOpenDialog(Component parent, String title) {
        setDialogTitle(title);
        return showOpenDialog(parent);
    }

    public int showSaveDialog(Component parent, String title) {
        setDialogTitle(title);
        return showSaveDialog(parent);
    }

    /** dialogType 0 open, 1 save. */
    public static URLFileChooserPanel createURLFileChooserPanel(int dialogType, String label) {
        return new URLFileChooserPanel(dialogType, label);
    }

    /** A label, a path field, an optional encoding list and a browse button. */
    public static class URLFileChooserPanel extends JPanel {
        private final URLFileChooser m_chooser = new URLFileChooser();
        private final JTextField m_text = new JTextField(30);
        private final JComboBox<String> m_encodings = new JComboBox<String>(Charset.availableCharsets().keySet().toArray(new String[0]));
        private final JButton m_browse = new JButton("Browse...");

        URLFileChooserPanel(int dialogType, String label) {
            super(new BorderLayout(5, 0));
            m_chooser.setDialogType(dialogType);
            m_encodings.setSelectedItem(Charset.defaultCharset().name());
            m_encodings.setVisible(false);
            add(new JLabel(label), BorderLayout.WEST);
            add(m_text, BorderLayout.CENTER);
            JPanel east = new JPanel(new BorderLayout());
            east.add(m_encodings, BorderLayout.WEST);
            east.add(m_browse, BorderLayout.EAST);
            add(east, BorderLayout.EAST);
            m_browse.addActionListener(e -> {
                if (!m_text.getText().trim().isEmpty()) {
                    m_chooser.setSelectedFile(new File(m_text.getText().trim()));
                }
                if (m_chooser.showDialog(this, null) == APPROVE_OPTION) {
                    m_text.setText(m_chooser.getSelectedFile().getAbsolutePath());
                }
            });
        }

        public String getText() {
            return m_text.getText();
        }

        public void setText(String text) {
            m_text.setText(text);
        }

        public String getEncoding() {
            return (String) m_encodings.getSelectedItem();
        }

        public void showEncodings(boolean show) {
            m_encodings.setVisible(show);
        }

        public void addChooseableURLFilter(FileFilter filter) {
            m_chooser.addChoosableFileFilter(filter);
        }

        public void setSelectionScope(int scope) {
            m_chooser.setSelectionScope(scope);
        }

        public void setSelectionMode(int mode) {
            m_chooser.setSelectionMode(mode);
        }

        public void setFileSelectionMode(int mode) {
            m_chooser.setFileSelectionMode(mode);
        }

        /** The path is typed or chosen freely; callers check it when they read it. */
        public void setCheckIfFileExists(boolean check) {
        }

        public void setCurrentDirectory(File dir) {
            m_text.setText(dir.getAbsolutePath());
        }

        public File getCurrentDirectory() {
            return new File(m_text.getText().trim());
        }

        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            m_text.setEnabled(enabled);
            m_browse.setEnabled(enabled);
            m_encodings.setEnabled(enabled);
        }
    }
}
