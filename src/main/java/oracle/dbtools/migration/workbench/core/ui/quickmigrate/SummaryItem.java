/*
 * A name/value pair for one summary row: the name fills the tree column and labels the node, and
 * the value fills the second column.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

/**
 * A Summary property.
 */
class SummaryItem {
  SummaryItem(String name, String value) {
    _propName = name;
    _propValue = value;
  }

  String getName() {
    return _propName;
  }
  String getValue() {
    return _propValue;
  }

	@Override
	public String toString() {
    return _propName;
  }

  private String _propName;
  private String _propValue;
}
