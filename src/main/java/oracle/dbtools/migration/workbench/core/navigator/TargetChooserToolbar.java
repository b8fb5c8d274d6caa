/*
 * Adds a "Target:" label and a connection drop-down to a navigator toolbar, preselecting the
 * target connection saved in the migration preferences and storing each new selection back there.
 * The saved name comes from getDefaultConn and passes through validateConnection before the combo
 * is set. A DBException from validation clears both the static cache and the preference instead.
 * validateConnection is empty here, so subclasses supply a real check.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.controls.display.IModifyToolbar;
import oracle.ide.config.Preferences;
import oracle.ide.controls.Toolbar;
import oracle.javatools.db.DBException;

/*
 * A class to modify the toolbar in the navigator pane container by adding a Connection drop-down
 */
public class TargetChooserToolbar implements IModifyToolbar {
	static String _defaultConn = null;

	@Override
	public void modifyToolbar(Toolbar toolbar) {
		addConnectionCombo(toolbar, true);
	}
	
	protected void addConnectionCombo(Toolbar toolbar, boolean addEmptyPanel) {
		toolbar.addSeparator();
		// With true, glue moves the label and combo to the far end of the toolbar and a hidden
		// panel is added before them; the combined source-and-target toolbar passes false so only
		// the source combo adds glue.
		if (addEmptyPanel) {
			toolbar.add(Box.createHorizontalGlue());
			JPanel metadataPanel = new JPanel(new BorderLayout());
			metadataPanel.setOpaque(false);
			toolbar.add(metadataPanel);
			metadataPanel.setVisible(false);
		}
		toolbar.add(new JLabel("Target:"));
		toolbar.add(Box.createHorizontalStrut(10));		
		DBConnectionComboBox conComboBox = new DBConnectionComboBox();
		String defaultConn = getDefaultConn();
		if (defaultConn != null) {
			try {
				validateConnection(defaultConn);
				conComboBox.setCurrentConnection(defaultConn);
			} catch (DBException e) {
				// Connection unavailable, remove from preferences
				TargetChooserToolbar._defaultConn = null;
				MigrationConfig.getInstance(Preferences.getPreferences()).setTargetConn(null);
			}
		}
		JComboBox comboBox = conComboBox.getJComboBox();
		comboBox.addItemListener(new ConnComboListener(conComboBox));
		comboBox.setToolTipText("Choose Target Connection");
		toolbar.add(comboBox);	
	}

	protected void validateConnection(String connectionName) throws DBException {
	}

	/**
	 * Caches the preference in _defaultConn on first use. Later calls return the field, which the
	 * listener keeps in step with each selection. A null field, including a null stored
	 * preference, triggers a fresh read.
	 */
	public static String getDefaultConn() {
		if (_defaultConn == null) {
			_defaultConn = MigrationConfig.getInstance(Preferences.getPreferences()).getTargetConn();
		}
		return _defaultConn;
	}
	
	/**
	 * A toolbar listener class for handling selection events 
	 */
	private class ConnComboListener implements ItemListener {
		private DBConnectionComboBox _combo = null;
		
		public ConnComboListener(DBConnectionComboBox combo) {
			_combo = combo;
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED){
				TargetChooserToolbar._defaultConn = (String) e.getItem();
				MigrationConfig.getInstance(Preferences.getPreferences()).setTargetConn(TargetChooserToolbar._defaultConn);
			}
		}
	}
}
