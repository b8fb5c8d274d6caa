/*
 * List cell renderer that shows a MigrationConnectionNode by its short label instead of its
 * default string form, passing null values to the standard renderer unchanged.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;

public class MdConnectionRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = -1104037543561539295L;

	/**
	 * Declare Migration Connection Node
	 */
	private MigrationConnectionNode m_migrationConnectionNode;

	/** 
	 * Implement the List Cell renderer component object
	 */
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
    	
    	// Non-null values must be MigrationConnectionNode instances or the cast throws; the field
    	// keeps the last node rendered.
    	if(value!=null){
    		//Cast Migration Connection Node
    		m_migrationConnectionNode = (MigrationConnectionNode) value;
    
    		return super.getListCellRendererComponent(list,
                		m_migrationConnectionNode.getShortLabel(), index, isSelected, cellHasFocus);
		} else{
			return super.getListCellRendererComponent(list,
        		value, index, isSelected, cellHasFocus);
		}
    }
}
