package oracle.dbtools.migration.workbench.core.ui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

import oracle.dbtools.migration.convert.DataTypeSpecification;

/**
 * Table cell editor whose combo lists only the target types mapped from the row's source data
 * type.
 */
public final class ComboCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 3953230538755610540L;
	private Map<DataTypeSpecification, List<DataTypeSpecification>> _sourceTargetMap;

	public ComboCellEditor(JComboBox combo) {
		super(combo);
	}

	/**
	 * Must be called before any edit starts, because getTableCellEditorComponent reads this map
	 * without a null check.
	 */
	public void setSourceTargetMap(Map<DataTypeSpecification, List<DataTypeSpecification>> sourceTargetMap) {
		_sourceTargetMap = sourceTargetMap;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

		JComboBox comboBox = (JComboBox) super.getComponent();

		List<DataTypeSpecification> comboBoxList = null;
		// first, fill combobox with appropriate values. i.e. if source == varchar2 then targets are only varchar and char
		DataTypeSpecification source = (DataTypeSpecification) table.getValueAt(row, table.getColumnModel().getColumnIndex(DataMapPanel.SOURCE_DATA_TYPE));
		DataTypeSpecification selectedType = source;
		if (_sourceTargetMap.containsKey(selectedType)) {
			comboBoxList = _sourceTargetMap.get(selectedType);
		}
		else {
			// else, add everything, cause types we know nothing about - e.g. user types in original data types or whatever
			Set<DataTypeSpecification> all = new HashSet<DataTypeSpecification>();
			for (List<DataTypeSpecification> multiples : _sourceTargetMap.values()) {
				all.addAll(multiples);
			}
			comboBoxList = new ArrayList<DataTypeSpecification>(all);
		}
		// now add the current value if it's not there yet
		if (!comboBoxList.contains(value)) {
			comboBoxList.add((DataTypeSpecification) value);
		}
		fillCombo(comboBox, comboBoxList);
		comboBox.setSelectedItem(value);
		return editorComponent;
	}

	
	private void fillCombo(JComboBox combo, List<DataTypeSpecification> values) {
		// Items from the previously edited row are cleared before refilling.
		combo.removeAllItems();
		for (DataTypeSpecification spect : values) {
			combo.addItem(spect);
		}
	}
	
}
