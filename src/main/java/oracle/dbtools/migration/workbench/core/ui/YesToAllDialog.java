package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.util.IdeUtil;

/**
 * This dailog class provide support for Yes,No, Yes to All and No to All options.
 * 
 *
 */
public class YesToAllDialog{		
	
	private JLabel _lblDialogText;
	
	private JButton _btnYes;
	private JButton _btnNoToAll ;
	private JButton _btnNo;
	private JButton _btnYesToAll;
	
	/**
	 * Holds the source of the last button pressed. It stays null if the dialog closes without a
	 * button, so every isXxx query then returns false.
	 */
	private Object _selectedButton;
	
	private JEWTDialog _jewtDialog;
	/**
	 * Constructor to create dialog instance
	 * 
	 * @param title  - title of dialog
	 * @param text   - text to display
	 * @param showAll - if this parameter is true then show all buttons else only 
	 * 					Yes and No buttons
	 */
	public YesToAllDialog( String title, String text, boolean showAll){		
		// Order matters: initGUI creates the label and the buttons that addActionListener, setText
		// and the addCustomButton calls below all use.
		JPanel jPanel = new JPanel();
		initGUI(jPanel);
		addActionListener();
		setText(text);
		_jewtDialog = OnePageWizardDialogFactory.createJEWTDialog(jPanel, null, title, 0);		
		_jewtDialog.addCustomButton(_btnYes);
		_jewtDialog.addCustomButton(_btnNo);
		// When showAll is false, the two "all" buttons still get listeners but are never added, so
		// isYesToAll and isNoToAll stay false.
		if ( showAll ){
			_jewtDialog.addCustomButton(_btnYesToAll);
			_jewtDialog.addCustomButton(_btnNoToAll);
		}	
		_jewtDialog.setSize(470,150);
		IdeUtil.centerWindow(Ide.getMainWindow(), _jewtDialog);
		// Showing the dialog is the last step of construction, and the isXxx methods report on the
		// button the user pressed.
		_jewtDialog.setVisible(true);		
	}
	
	/**
	 * Constructor to create dialog instance. 
	 * <b>Note:</b> If this method used then all buttons will be displayed.
	 * Means standard Yes, Yes to All, No and No to All options. 
	 * 
	 * @param title  - title of dialog
	 * @param text   - text to display
	 */
	public YesToAllDialog( String title, String text){
		this(title, text, true);		
	}
	
	/**
	 * set message text to display
	 * 
	 * @param text - message to display
	 */
	private void setText( String text ){
		_lblDialogText.setText(text);
	}
	
	/**
	 * Add action listener to buttons to detect selection of button by user.
	 * 
	 */
	private void addActionListener(){
		// One shared listener records which button fired and closes the dialog, so only a single
		// choice is kept.
		ActionListener al = new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				_selectedButton = event.getSource();
				
				_jewtDialog.closeDialog(true);				
			}
		};
		_btnYes.addActionListener(al);
		_btnYesToAll.addActionListener( al );
		_btnNo.addActionListener( al );
		_btnNoToAll.addActionListener( al );
	}
	
	/**
	 * indicates YES button is selected by user
	 * @return true if user select YES button else false.
	 */
	public boolean isYes(){
		// Compared by identity against the button instances created in initGUI.
		return _selectedButton == _btnYes;
	}
	
	/**
	 * Indicates yes to all is selected by user
	 * 
	 * @return true if user select yes to all button else false.
	 */
	public boolean isYesToAll(){
		return _selectedButton == _btnYesToAll;
	}
	
	/**
	 * Indicates NO is selected by user
	 * 
	 * @return true if NO selected by user otherwise false
	 */
	public boolean isNo(){	
		return _selectedButton == _btnNo;
	}
	
	/**
	 * Indicates nO to all is selected by user
	 * 
	 * @return true if user select no to all otherwise false.
	 */
	public boolean isNoToAll(){		
		return _selectedButton == _btnNoToAll;
	}
	
	private void initGUI(JPanel jPanel) {
		jPanel.setLayout( new BorderLayout());
		_lblDialogText = new JLabel();
		jPanel.add(_lblDialogText, BorderLayout.CENTER);
		// Placeholder text; the constructor replaces it with the caller's text through setText.
		_lblDialogText.setText(Messages.getString("YesToAllDialog.0")); //$NON-NLS-1$
		
		_btnYes = new JButton( MigrationAddinArb.getString("MIGRATION_YES") );
		_btnYesToAll = new JButton( MigrationAddinArb.getString("MIGRATION_YESALL") );
		_btnNo = new JButton( MigrationAddinArb.getString("MIGRATION_NO"));
		_btnNoToAll = new JButton( MigrationAddinArb.getString("MIGRATION_NOALL") );
		
	}	
}
