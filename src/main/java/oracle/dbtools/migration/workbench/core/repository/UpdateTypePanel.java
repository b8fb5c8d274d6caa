/*
 * Builds the dialog body for choosing a column data type with optional precision and scale. The
 * constructor lays out a combo box and two integer fields, drops specs whose name repeats an
 * earlier one, and loads the rest into the combo. Picking a type copies that spec's default
 * precision and scale into the fields. setCurrentColumnType then puts in the column's stored
 * values, and the getters read back the final choice, with blank fields returned as null.
 */
package oracle.dbtools.migration.workbench.core.repository;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.migration.convert.DataTypeSpecification;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.ui.IntegerDocument;
import oracle.ide.util.ResourceUtils;

class UpdateTypePanel extends JPanel {
	/**
	 * Holds one spec per distinct name. Because it is a HashSet, its iteration order, and so the
	 * combo's item order, need not follow the input array.
	 */
	private Set<DataTypeSpecification> _availableDataTypes;
	
	public UpdateTypePanel(DataTypeSpecification[] typeSpecs) {
		super(new BorderLayout());
		// initGUI must run first, because it creates the combo and text fields that
		// initializeValues fills.
		initGUI();
		_availableDataTypes = new HashSet<DataTypeSpecification>();
		// Each name is compared against every spec already kept, so the first spec with a given
		// name wins. For example, inputs NUMBER(10), NUMBER(5) and DATE keep NUMBER(10) and DATE.
		for (DataTypeSpecification typeSpec : typeSpecs) {
			boolean alreadyAdded = false;
			for (DataTypeSpecification existingType : _availableDataTypes) {
				if (typeSpec.getName().equals(existingType.getName())) {
					alreadyAdded = true;
					break;
				}
			}
			if (!alreadyAdded) {
				_availableDataTypes.add(typeSpec);
			}
		}
		initializeValues();
	}

	public Integer getScale(){
		// Text that is blank or only whitespace means no scale and gives null; any other text is
		// parsed as an integer.
		if(_txfSourceScale.getText().trim().length() > 0){
			return Integer.valueOf(_txfSourceScale.getText());
		}else{
			return null;
		}
	}
	
	public Integer getPrecision(){
		if(_txfSourcePrecision.getText().trim().length() > 0){
			return Integer.valueOf(_txfSourcePrecision.getText());
		}else{
			return null;
		}
	}
	
	public String getTypeName(){
		// Expects an item to be selected; the combo holds only DataTypeSpecification objects.
		return ((DataTypeSpecification)_cmbSourceField.getSelectedItem()).getName();
	}
	
	
	public void setCurrentColumnType(String name, Integer precision, Integer scale){
		// Every item is checked, so the last name match stays selected, and with no match the
		// current selection is kept. Changing the selection fires ComboListener, which resets the
		// fields to the spec's defaults. That is why the fields are set after the loop, leaving
		// the column's own values showing.
		for(int i = 0; i < _cmbSourceField.getItemCount(); i++){
			if(((DataTypeSpecification) _cmbSourceField.getItemAt(i)).getName().equals(name)){
				_cmbSourceField.setSelectedIndex(i);
			}
		}
		_txfSourcePrecision.setText((precision == null)?"" : String.valueOf(precision));
		_txfSourceScale.setText((scale == null)?"" : String.valueOf(scale));
	}
	
	
	private void initializeValues() {
		_cmbSourceField.removeAllItems();
		for (DataTypeSpecification typeSpec : _availableDataTypes) {
			_cmbSourceField.addItem(typeSpec);
		}
		// Selecting the first item fires ComboListener, which fills the fields with that type's
		// defaults. With no items, nothing is selected.
		if (_cmbSourceField.getItemCount() > 0) {
			_cmbSourceField.setSelectedIndex(0);
		}
	}

	private class ComboListener implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent event) {
			// Runs for both the deselected and the selected item. Swing sends the deselected one
			// first, so the fields end with the new type's values. Clearing first means a null
			// default leaves a field empty.
			DataTypeSpecification selectedItem = (DataTypeSpecification) event.getItem();
			_txfSourceScale.setText("");
			_txfSourcePrecision.setText("");
			if (selectedItem.getPrecision() != null) {
				_txfSourcePrecision.setText(String.valueOf(selectedItem.getPrecision()));
			}
			if (selectedItem.getScale() != null) {
				_txfSourceScale.setText(String.valueOf(selectedItem.getScale()));
			}
		}

	}

	private void initGUI() {
		
		final GridBagLayout gridBagLayout = new GridBagLayout();
		// Three equally weighted rows. Labels sit in column 0 and each input spans columns 1 to 3.
		gridBagLayout.rowWeights = new double[] { 0.1, 0.1, 0.1 };
		gridBagLayout.rowHeights = new int[] { 7, 7, 7 };
		gridBagLayout.columnWeights = new double[] { 0.1, 0.1, 0.1 };
		
		JPanel panel = new JPanel();
		panel.setLayout(gridBagLayout);
		panel.setPreferredSize(new Dimension(150,80));
		
		JLabel lblSourceField = new JLabel();
		panel.add(lblSourceField, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		_cmbSourceField = new JComboBox();
		
		ResourceUtils.resLabel(lblSourceField, _cmbSourceField, MigrationAddinArb.getString("COLUMN_SOURCE_DATA_TYPE")+":");
		
		// Shows each spec by its name rather than by its toString.
		_cmbSourceField.setRenderer(new DefaultListCellRenderer() {
			
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				if (value instanceof DataTypeSpecification) {
					return super.getListCellRendererComponent(list, ((DataTypeSpecification)value).getName(), index, isSelected, cellHasFocus);
				} else {
					return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				}
			}
		});
		panel.add(_cmbSourceField, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		JLabel lblSourcePrecision = new JLabel();
		panel.add(lblSourcePrecision, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		_txfSourcePrecision = new JTextField();
		ResourceUtils.resLabel(lblSourcePrecision, _txfSourcePrecision, MigrationAddinArb.getString("COLUMN_PRECISION")+":");
		_txfSourcePrecision.setDocument(new IntegerDocument());
		panel.add(_txfSourcePrecision, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		JLabel lblSourceScale = new JLabel();
		panel.add(lblSourceScale, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		_txfSourceScale = new JTextField();
		ResourceUtils.resLabel(lblSourceScale, _txfSourceScale, MigrationAddinArb.getString("COLUMN_SCALE")+":");
		_txfSourceScale.setDocument(new IntegerDocument());
		panel.add(_txfSourceScale, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	
		_cmbSourceField.addItemListener(new ComboListener());
	
		add(panel);
	}
	
	/**
	 * Created in initGUI, which the constructor calls before any other method uses them.
	 */
	private JComboBox _cmbSourceField;
	private JTextField _txfSourcePrecision;
	private JTextField _txfSourceScale;
}
