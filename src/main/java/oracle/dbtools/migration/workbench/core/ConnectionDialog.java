/*
 * Builds a fixed-size connection dialog. It collects a username, a password, a save-password
 * choice, a JDBC driver and a JDBC URL. It shows a read-only sample URL above Help, Test, OK and
 * Cancel buttons. Both constructors go through jbInit, which sets every caption from a
 * MigrationAddinArb resource key and places each component at absolute pixel bounds on a
 * layout-less content pane.
 */
package oracle.dbtools.migration.workbench.core;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import oracle.bali.share.nls.StringUtils;

public class ConnectionDialog extends JDialog {
    /**
     * Labels and fields are created with the dialog and only captioned and positioned in jbInit,
     * where setLabelFor ties each label to the field it describes.
     */
    private JLabel lblUsername = new JLabel();
    private JLabel lblPassword = new JLabel();
    private JTextField txtUsername = new JTextField();
    private JCheckBox chkSavePassword = new JCheckBox();
    private JPasswordField txtPassword = new JPasswordField();
    private JButton btnHelp = new JButton();
    private JButton btnTest = new JButton();
    private JButton btnOK = new JButton();
    private JButton btnCancel = new JButton();
    private JLabel lblDriver = new JLabel();
    private JTextField txtDriver = new JTextField();
    private JTextField txtJdbcUrl = new JTextField();
    private JLabel lblJdbcUrl = new JLabel();
    private JLabel lblSampleJdbcUrl = new JLabel();
    /**
     * The sample URL text area is made non-editable in jbInit and is 35 pixels tall, the only
     * component taller than a single row.
     */
    private JTextArea txtSampleJdbcUrl = new JTextArea();

    /**
     * Creates an ownerless, non-modal dialog with an empty title by delegating to the full
     * constructor.
     */
    public ConnectionDialog() {
        this(null, "", false);
    }

    /**
     * An exception from jbInit is caught and logged at WARNING with its top stack frame as the
     * message, so construction still returns a dialog, possibly with only part of its components
     * set up.
     */
    public ConnectionDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        try {
            jbInit();
        } catch (Exception ex) {
            Logger.getLogger(getClass().getName()).
                    log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
        }
    }

    private void jbInit() throws Exception {
        // The 468 by 210 size fits the layout below: the widest rows end at x = 450 (305 + 145 for
        // the password field, 85 + 365 for the driver and URL fields) and the button row ends at y
        // = 175 (150 + 25).
        this.setSize(new Dimension(468, 210));
        // With no layout manager each setBounds rectangle is the final position and size, so
        // moving or resizing one component means checking its neighbours by hand.
        this.getContentPane().setLayout(null);
        lblUsername.setText(MigrationAddinArb.getString("ConnectionDialog_lblUseraname")); //$NON-NLS-1$
        // Rows sit at y = 10 (user and password), 35 (save checkbox), 55 (driver), 80 (URL), 105
        // (sample) and 150 (buttons).
        lblUsername.setBounds(new Rectangle(10, 10, 60, 20));
        lblUsername.setLabelFor(txtUsername);
        lblPassword.setText(MigrationAddinArb.getString("ConnectionDialog_lblPassword")); //$NON-NLS-1$
        lblPassword.setBounds(new Rectangle(245, 10, 60, 20));
        lblPassword.setLabelFor(txtPassword);
        txtUsername.setBounds(new Rectangle(85, 10, 145, 20));
        chkSavePassword.setText(MigrationAddinArb.getString("ConnectionDialog_lblSavePassword")); //$NON-NLS-1$
        chkSavePassword.setBounds(new Rectangle(305, 35, 145, 20));
        txtPassword.setBounds(new Rectangle(305, 10, 145, 20));
        // Each button reads its resource string twice, once for stripMnemonic to give the caption
        // without the mnemonic marker and once for getMnemonicKeyCode to give the key code, so one
        // resource entry drives both.
        btnHelp.setText(StringUtils.stripMnemonic(MigrationAddinArb.getString("ConnectionDialog_btnHelp"))); //$NON-NLS-1$
        btnHelp.setBounds(new Rectangle(40, 150, 85, 25));
        btnHelp.setMnemonic(StringUtils.getMnemonicKeyCode(MigrationAddinArb.getString("ConnectionDialog_btnHelp"))); //$NON-NLS-1$
        btnTest.setText(StringUtils.stripMnemonic(MigrationAddinArb.getString("ConnectionDialog_btnTest"))); //$NON-NLS-1$
        btnTest.setBounds(new Rectangle(140, 150, 85, 25));
        btnTest.setMnemonic(StringUtils.getMnemonicKeyCode(MigrationAddinArb.getString("ConnectionDialog_btnTest"))); //$NON-NLS-1$
        btnOK.setText(StringUtils.stripMnemonic(MigrationAddinArb.getString("ConnectionDialog_btnOK"))); //$NON-NLS-1$
        btnOK.setBounds(new Rectangle(240, 150, 85, 25));
        btnOK.setMnemonic(StringUtils.getMnemonicKeyCode(MigrationAddinArb.getString("ConnectionDialog_btnOK"))); //$NON-NLS-1$
        btnCancel.setText(StringUtils.stripMnemonic(MigrationAddinArb.getString("ConnectionDialog_btnCancel"))); //$NON-NLS-1$
        btnCancel.setBounds(new Rectangle(340, 150, 85, 25));
        btnCancel.setMnemonic(StringUtils.getMnemonicKeyCode(MigrationAddinArb.getString("ConnectionDialog_btnCancel"))); //$NON-NLS-1$
        lblDriver.setText(MigrationAddinArb.getString("ConnectionDialog_btnDriver")); //$NON-NLS-1$
        lblDriver.setBounds(new Rectangle(10, 55, 60, 20));
        lblDriver.setLabelFor(txtDriver);
        txtDriver.setBounds(new Rectangle(85, 55, 365, 20));
        txtJdbcUrl.setBounds(new Rectangle(85, 80, 365, 20));
        lblJdbcUrl.setText(MigrationAddinArb.getString("ConnectionDialog_lblJdbcUrl")); //$NON-NLS-1$
        lblJdbcUrl.setBounds(new Rectangle(10, 80, 60, 20));
        lblJdbcUrl.setLabelFor(txtJdbcUrl);
        lblSampleJdbcUrl.setText(MigrationAddinArb.getString("ConnectionDialog_lblSampleJdbcUrl")); //$NON-NLS-1$
        lblSampleJdbcUrl.setBounds(new Rectangle(10, 105, 65, 20));
        lblSampleJdbcUrl.setLabelFor(txtJdbcUrl);
        txtSampleJdbcUrl.setBounds(new Rectangle(85, 105, 365, 35));
        txtSampleJdbcUrl.setEditable(false);
        // Components are added with a null constraint because the null layout uses only the bounds
        // set above.
        this.getContentPane().add(txtSampleJdbcUrl, null);
        this.getContentPane().add(lblSampleJdbcUrl, null);
        this.getContentPane().add(lblJdbcUrl, null);
        this.getContentPane().add(txtJdbcUrl, null);
        this.getContentPane().add(txtDriver, null);
        this.getContentPane().add(lblDriver, null);
        this.getContentPane().add(btnCancel, null);
        this.getContentPane().add(btnOK, null);
        this.getContentPane().add(btnTest, null);
        this.getContentPane().add(btnHelp, null);
        this.getContentPane().add(txtPassword, null);
        this.getContentPane().add(chkSavePassword, null);
        this.getContentPane().add(txtUsername, null);
        this.getContentPane().add(lblPassword, null);
        this.getContentPane().add(lblUsername, null);
    }
}
