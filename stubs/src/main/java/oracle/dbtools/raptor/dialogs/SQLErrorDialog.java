// Stand-in for SQL Developer's SQL error dialog (oracle.dbtools.raptor.dialogs): shows a database error with its code.
package oracle.dbtools.raptor.dialogs;

import java.awt.Component;
import java.sql.SQLException;
import oracle.javatools.dialogs.MessageDialog;

public final class SQLErrorDialog {
    private SQLErrorDialog() {
    }

    public static void showErrorDialog(String connName, Component parent, String title, SQLException e) {
        MessageDialog.error(parent, "Error code " + e.getErrorCode() + ": " + e.getMessage(), title, null);
    }
}
