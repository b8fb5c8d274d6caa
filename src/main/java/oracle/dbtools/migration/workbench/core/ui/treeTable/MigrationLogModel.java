/*
 * A tree-table model for a migration log: each node is a MigrationTreeNode that wraps one
 * LogRecord, and the table shows three columns for message, timestamp and source. The root is a
 * made-up node holding a CONFIG record with a localized root message. Child lookups go straight to
 * each node's own child list, and getValueAt turns a node plus a column index into the text of one
 * cell.
 */
package oracle.dbtools.migration.workbench.core.ui.treeTable;

import java.sql.Date;
import java.sql.Time;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.ide.controls.AbstractTreeTableModel;
import oracle.ide.controls.TreeTableModel;

public class MigrationLogModel extends AbstractTreeTableModel {

    public MigrationLogModel() {
        // The one-argument node constructor takes its display string from the record's message, so
        // the root shows ROOT_MESSAGE.
        super( new MigrationTreeNode( new LogRecord( Level.CONFIG, ROOT_MESSAGE ) ) );
    }

    public MigrationTreeNode getRoot() {
        return (MigrationTreeNode)super.getRoot();
    }

    public Class getColumnClass(int i) {
        // The index must match _cNames; column 0 reports TreeTableModel.class and the other two
        // report plain Object.
        return _cTypes[i];
    }

    public int getChildCount(Object object) {
        return ((MigrationTreeNode)object).getChildCount();
    }

    public Object getChild(Object object, int i) {
        // There is no bounds check: an index outside 0 to count-1 throws from List.get.
        return ((MigrationTreeNode)object).getChildren().get( i );
    }

    public boolean isLeaf(Object node)
    {
        // The root never counts as a leaf, even before any child is added; any other node is a
        // leaf exactly when its child list is empty.
        if (node == getRoot()) return false;

        return (getChildCount(node) == 0);
    }

    public int getColumnCount() {
        return _cNames.length;
    }

    public String getColumnName(int column) {
        return _cNames[column];
    }

    /**
     * Retrieve the value which appears in a single cell.
     * @param o - the node.
     * @param column - the column index.
     * @return the value.
     */
    public Object getValueAt(Object o, int column) {
        // An object that is not a node comes back as is, whatever the column.
        if( ! (o instanceof MigrationTreeNode) ) {
            return o;
        }

        MigrationTreeNode msgLeaf = (MigrationTreeNode)o;
        try{
            switch( column ) {
                case 0:
                    return msgLeaf.toString();
                case 1: {
                    LogRecord rec = msgLeaf.getUserObject();
                    // Date and Time are built from the same millis; the date goes through
                    // formatNLSDate and the time prints as hh:mm:ss, joined by a dash, e.g.
                    // "<date>-14:05:09".
                    Date dd = new Date( rec.getMillis());
                    Time dt = new Time( rec.getMillis());
                    String ds = MigrationUtils.formatNLSDate(dd);
                    return ds + "-" + dt.toString();
                }
                case 2: {
                    // A source is shown only when the record's parameters hold exactly one
                    // LogInfo; none or several give an empty cell.
                    List logInfos = MigrationLogUtil.searchParameterByType(msgLeaf.getUserObject().getParameters(), LogInfo.class);
                    String szSource = "";
                    if(logInfos.size() == 1 ) {
                        szSource = ((LogInfo)logInfos.get( 0 )).getSourceDisplayString();
                    }
                    return szSource;
                }
            }
        } catch(Throwable t) { // Usually error if the log has not yet initialized.
           // Any failure, for example a null record or null parameters, leaves the cell empty
           // instead of letting the error reach the table.
           return "";
        }
        
        // Columns past 2 fall through the switch and are empty.
        return "";
    }

    
    /**
     * The order here fixes the column indices 0, 1 and 2 that the getValueAt switch and _cTypes
     * depend on.
     */
    private final String[] _cNames = {
        MESSAGE,
        DATE,
        SOURCE
    };
    
    private final Class[] _cTypes = {
            TreeTableModel.class,
            Object.class,
            Object.class
    };
    

    private static final String ROOT_MESSAGE = MigrationAddinArb.getString( "MIGRATION_LOG_ROOT_MESSAGE" );
    public static final String MESSAGE = MigrationAddinArb.getString( "MIGRATION_LOG_COL_MESSAGE" );
    public static final String DATE = MigrationAddinArb.getString( "MIGRATION_LOG_COL_DATE" );
    public static final String SOURCE = MigrationAddinArb.getString( "MIGRATION_LOG_COL_SOURCE" );

}
