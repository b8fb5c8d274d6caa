/*
 * Builds a two-column Swing panel in which the user picks a source data type and a target data
 * type, each with an optional integer precision and scale, and reads the choices back as new
 * DataTypeSpecification objects. The constructor removes duplicates from both candidate lists,
 * builds the two columns, and fills the combo boxes. It then attaches listeners that clear
 * precision and scale whenever a type selection changes, and finally preselects the given specs.
 * getSourceSpecification and getTargetSpecification share one reader that copies the selected
 * entry and replaces its precision and scale with the text field contents.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.migration.convert.DataTypeSpecification;

public class NewFieldTypePanel extends JPanel {

	/**
	 * Combo boxes and text fields stay null until initGUI has run, so initializeValues and the
	 * listener setup must follow it.
	 */
	private JComboBox _cmbSourceField;
	private JTextField _txfSourcePrecision;
	private JTextField _txfSourceScale;
	private JComboBox _cmbTargetField;
	private JTextField _txfTargetPrecision;
	private JTextField _txfTargetScale;
	
	/**
	 * Hold the entries shown in each combo box; target entries are unique by name.
	 */
	private Collection<DataTypeSpecification> _sourceList;
	private Collection<DataTypeSpecification> _targetList;
	
	/**
	 * Clears the paired precision and scale fields on every item event of its combo box, including
	 * selections made in code, so any preset value must be written after the selection.
	 */
	private class ComboListener implements ItemListener {
		private JTextField _txfScale;
		private JTextField _txfPrecision;
		public ComboListener(JTextField txfPrecision, JTextField txfScale) {
			_txfScale = txfScale;
			_txfPrecision = txfPrecision;
		}
		
		public void itemStateChanged(ItemEvent event) {
			_txfScale.setText("");
			_txfPrecision.setText("");
		}
	}
	
	public NewFieldTypePanel(Collection<DataTypeSpecification> sourceList, Collection<DataTypeSpecification> targetList,
			DataTypeSpecification sourcespecs, DataTypeSpecification targetspecs) {
		super(new GridLayout(1, 2, 10, 5));
		// The HashSet collapses entries that are equal by equals, and the combo order follows hash
		// iteration rather than the caller's order.
		_sourceList = new HashSet<DataTypeSpecification>(sourceList);
		_targetList = new HashSet<DataTypeSpecification>();
		
		// Keeps only the first spec of each name, in targetList's iteration order; given
		// NUMBER(10) then NUMBER(38), only NUMBER(10) survives.
		for (DataTypeSpecification s : targetList) {
			boolean hasSpec = false;
			// check if it exists in the targetlist
			for (DataTypeSpecification template : _targetList) {
				if (s.getName().equals(template.getName())) {
					hasSpec = true;
					break;
				}
			}
			if (!hasSpec) {
				_targetList.add(s);
			}
		}
		
		initGUI();
		initializeValues();
		
		// Listeners are attached after the combos are filled, so filling them clears nothing, but
		// before the presets, so the constructor writes precision and scale only after each
		// selection.
		_cmbSourceField.addItemListener(new ComboListener(_txfSourcePrecision, _txfSourceScale));
		_cmbTargetField.addItemListener(new ComboListener(_txfTargetPrecision, _txfTargetScale));
		
		if (sourcespecs != null) {
			// Selects the entry equal to a spec built from the name alone; a non-editable
			// JComboBox keeps its current selection when no entry is equal.
			_cmbSourceField.setSelectedItem(new DataTypeSpecification(sourcespecs.getName()));
			if (sourcespecs.getPrecision() != null)
				_txfSourcePrecision.setText(String.valueOf(sourcespecs.getPrecision()));
			if (sourcespecs.getScale() != null)
				_txfSourceScale.setText(String.valueOf(sourcespecs.getScale()));
		}
		else {
			// Needs a non-empty source list, since setSelectedIndex(0) on an empty combo throws
			// IllegalArgumentException.
			_cmbSourceField.setSelectedIndex(0);
		}
		
		if (targetspecs != null) {
			// A target spec not found by equals is appended to the combo only, not to _targetList,
			// so it can still be selected.
			if (!_targetList.contains(targetspecs)){
				_cmbTargetField.addItem(targetspecs);
			}
			_cmbTargetField.setSelectedItem(targetspecs);
			if (targetspecs.getPrecision() != null)
				_txfTargetPrecision.setText(String.valueOf(targetspecs.getPrecision()));
			if (targetspecs.getScale() != null)
				_txfTargetScale.setText(String.valueOf(targetspecs.getScale()));
		}
		else {
			_cmbTargetField.setSelectedIndex(0);
		}
	}
	
	private void initGUI() {
		setPreferredSize(new Dimension(420, 100));
		
		// GridLayout fills left to right, so this call order puts the source column on the left
		// and the target column on the right.
		createSourceFieldUI();
		
		createTargetFieldUI();
	}
	
	private void createSourceFieldUI() {
		JPanel panel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		// Three rows (type, precision, scale) and four columns; each label sits in column 0 and
		// each input spans columns 1 to 3.
		layout.rowWeights = new double[]{0.1, 0.1, 0.1};
        layout.rowHeights = new int[]{7, 7, 7};
        layout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
        panel.setLayout(layout);
        panel.setPreferredSize(new Dimension(150, 80));
		
        panel.add(new JLabel(DataMapPanel.SOURCE_DATA_TYPE + ":"), new GridBagConstraints(0, 0,
		    			1, 1, 0.0, 0.0,
		    			GridBagConstraints.WEST, GridBagConstraints.NONE,
		    			new Insets(0, 0, 0, 0), 0, 0));
		_cmbSourceField = new JComboBox();
		panel.add(_cmbSourceField, new GridBagConstraints(1, 0,
	    			3, 1, 0.0, 0.0,
	    			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
	    			new Insets(0, 0, 0, 0), 0, 0));
				        
		panel.add(new JLabel(DataMapPanel.PRECISION + ":"), new GridBagConstraints(0, 1,
    			1, 1, 0.0, 0.0,
    			GridBagConstraints.WEST, GridBagConstraints.NONE,
    			new Insets(0, 0, 0, 0), 0, 0));
		_txfSourcePrecision = new JTextField();
		_txfSourcePrecision.setDocument(new IntegerDocument());
		panel.add(_txfSourcePrecision, new GridBagConstraints(1, 1,
	    			3, 1, 0.0, 0.0,
	    			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
	    			new Insets(0, 0, 0, 0), 0, 0));

		panel.add(new JLabel(DataMapPanel.SCALE + ":"), new GridBagConstraints(0, 2,
    			1, 1, 0.0, 0.0,
    			GridBagConstraints.WEST, GridBagConstraints.NONE,
    			new Insets(0, 0, 0, 0), 0, 0));
		
		_txfSourceScale = new JTextField();
		_txfSourceScale.setDocument(new IntegerDocument());
		panel.add(_txfSourceScale, new GridBagConstraints(1, 2,
	    			3, 1, 0.0, 0.0,
	    			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
	    			new Insets(0, 0, 0, 0), 0, 0));		
		
		add(panel);
	}

	private void createTargetFieldUI() {
		JPanel panel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		layout.rowWeights = new double[]{0.1, 0.1, 0.1};
        layout.rowHeights = new int[]{7, 7, 7};
        layout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
        panel.setLayout(layout);
        panel.setPreferredSize(new Dimension(150, 80));
		
        panel.add(new JLabel(DataMapPanel.TARGET_DATA_TYPE + ":"), new GridBagConstraints(0, 0,
		    			1, 1, 0.0, 0.0,
		    			GridBagConstraints.WEST, GridBagConstraints.NONE,
		    			new Insets(0, 0, 0, 0), 0, 0));
        _cmbTargetField = new JComboBox();
        // Shows only the spec's name in the target list; the source combo keeps the default
        // renderer, which shows each item's toString.
        _cmbTargetField.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                if (value instanceof DataTypeSpecification) {
                    return super.getListCellRendererComponent(list, ((DataTypeSpecification) value).getName(), index, isSelected, cellHasFocus);
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        panel.add(_cmbTargetField, new GridBagConstraints(1, 0,
	    			3, 1, 0.0, 0.0,
	    			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
	    			new Insets(0, 0, 0, 0), 0, 0));
		
        panel.add(new JLabel(DataMapPanel.PRECISION + ":"), new GridBagConstraints(0, 1,
    			1, 1, 0.0, 0.0,
    			GridBagConstraints.WEST, GridBagConstraints.NONE,
    			new Insets(0, 0, 0, 0), 0, 0));
		_txfTargetPrecision = new JTextField();
		_txfTargetPrecision.setDocument(new IntegerDocument());
		panel.add(_txfTargetPrecision, new GridBagConstraints(1, 1,
				3, 1, 0.0, 0.0,
    			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
    			new Insets(0, 0, 0, 0), 0, 0));

		panel.add(new JLabel(DataMapPanel.SCALE + ":"), new GridBagConstraints(0, 2,
    			1, 1, 0.0, 0.0,
    			GridBagConstraints.WEST, GridBagConstraints.NONE,
    			new Insets(0, 0, 0, 0), 0, 0));
		_txfTargetScale = new JTextField();
		_txfTargetScale.setDocument(new IntegerDocument());
		panel.add(_txfTargetScale, new GridBagConstraints(1, 2,
	    			3, 1, 0.0, 0.0,
	    			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
	    			new Insets(0, 0, 0, 0), 0, 0));		
	    
	    add(panel);
	}
	
	private void initializeValues() {
		
		_cmbSourceField.removeAllItems();
		for (DataTypeSpecification data : _sourceList) {
			_cmbSourceField.addItem(data);
		}
		// An index of -1 leaves the combo with no selection until the constructor chooses one.
		_cmbSourceField.setSelectedIndex(-1);
		
		_cmbTargetField.removeAllItems();
		for (DataTypeSpecification data : _targetList) {
			_cmbTargetField.addItem(data);
		}
		_cmbTargetField.setSelectedIndex(-1);
		
	}
	
	public DataTypeSpecification getDataTypeSpecification(JComboBox cmbMapObjects, JTextField txfPrecision, JTextField txfScale) {
		// The cast assumes every combo item is a DataTypeSpecification.
		DataTypeSpecification modelObject = (DataTypeSpecification)cmbMapObjects.getSelectedItem();
		
		DataTypeSpecification spec = null;
		
		// Returns null when nothing is selected.
		if (modelObject != null) {
			// Works on a copy so the item held by the combo box is never changed.
			spec = getCopy(modelObject);
			Integer precision = null;
			// Blank or non-numeric text gives null, which replaces the copied value: " 12 " gives
			// 12, while "" or "x" gives null, and the parse error is only printed.
			if (txfPrecision.getText().trim().length() > 0) {
				try {
					precision = Integer.valueOf(txfPrecision.getText().trim());
				} catch (NumberFormatException nfe) {
					System.err.println(nfe.getMessage());
				}
			} 
			spec.setPrecision(precision);
			Integer scale = null;
			if (txfScale.getText().trim().length() > 0) {
				try {
					scale = Integer.valueOf(txfScale.getText().trim());
				} catch (NumberFormatException nfe) {
					System.err.println(nfe.getMessage());
				}
			} 
			spec.setScale(scale);
		}
		return spec;
	}
	
	private DataTypeSpecification getCopy(DataTypeSpecification specs) {
		// Copies only name, precision and scale.
		DataTypeSpecification copy = new DataTypeSpecification(specs.getName());
		copy.setPrecision(specs.getPrecision());
		copy.setScale(specs.getScale());
		return copy;
	}

	public void setSourceEditable(boolean b) {
		// The combo is disabled, while the text fields are only made read-only, so their text can
		// still be selected.
		_cmbSourceField.setEnabled(b);
		_txfSourcePrecision.setEditable(b);
		_txfSourceScale.setEditable(b);
	}
	
	public DataTypeSpecification getSourceSpecification() {
		// Builds a new object on each call, so later edits in the panel do not change a result
		// already returned.
		return getDataTypeSpecification(_cmbSourceField, _txfSourcePrecision, _txfSourceScale);
	}
	
	public DataTypeSpecification getTargetSpecification() {
		return getDataTypeSpecification(_cmbTargetField, _txfTargetPrecision, _txfTargetScale);
	}
}
