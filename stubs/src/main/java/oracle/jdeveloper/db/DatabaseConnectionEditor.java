// Stand-in for the IDE's connection editor (oracle.jdeveloper.db): a form that tests a new connection and saves it to the store.
package oracle.jdeveloper.db;

import java.awt.GridLayout;
import java.util.Properties;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import oracle.ide.Ide;

/**
 * Shows a five-field Swing form again after each failed test or save, whose error it displays; on
 * OK it copies the fields into properties, then tests, adds and saves them in the named store,
 * returning false once the dialog ends without OK.
 */
public final class DatabaseConnectionEditor {
    private DatabaseConnectionEditor() {
    }

    /** Asks for a new connection of the store until it tests fine or the user cancels; true if one was saved. */
    public static boolean editConnection(String storeName, String name) {
        JTextField connName = new JTextField(name == null ? "" : name, 30);
        JTextField user = new JTextField();
        JPasswordField password = new JPasswordField();
        JTextField url = new JTextField("jdbc:oracle:thin:@localhost:1521:XE");
        JTextField driver = new JTextField("oracle.jdbc.OracleDriver");
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        String[] labels = {"Connection Name", "Username", "Password", "JDBC URL", "Driver Class"};
        JTextField[] fields = {connName, user, password, url, driver};
        for (int i = 0; i < labels.length; i++) {
            form.add(new JLabel(labels[i]));
            form.add(fields[i]);
        }
        DatabaseConnections store = DatabaseConnectionStores.getInstance().getStore(storeName);
        while (JOptionPane.showConfirmDialog(Ide.getMainWindow(), form, "New Database Connection",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            Properties info = new Properties();
            info.setProperty("user", user.getText());
            info.setProperty("password", new String(password.getPassword()));
            info.setProperty("customUrl", url.getText());
            info.setProperty("driver", driver.getText());
            info.setProperty("RaptorConnectionType", url.getText().startsWith("jdbc:oracle:") ? "Oracle" : driver.getText());
            try {
                store.testConnection(info);
                store.addConnection(connName.getText(), info);
                store.saveConnections();
                return true;
            } catch (ConnectionException e) {
                JOptionPane.showMessageDialog(Ide.getMainWindow(), e.getMessage(), "New Database Connection", JOptionPane.ERROR_MESSAGE);
            }
        }
        return false;
    }
}
