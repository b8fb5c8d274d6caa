// Stand-in for the IDE host API (oracle.ide.controls): the IDE's faster tree table, here the plain one.
package oracle.ide.controls;

public class JFastTreeTable extends JTreeTable {
    public JFastTreeTable(TreeTableModel model) {
        super(model);
    }
}
