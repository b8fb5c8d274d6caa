// Stand-in for SQL Developer's object viewers (oracle.dbtools.raptor.oviewer.base): a navigator node's tabs, declared in XML, shown in the editor area.
package oracle.dbtools.raptor.oviewer.base;

/*
 * registerPackage(name) reads every resource "<name with '.' as '/'>/viewers.xml" on the class path:
 *
 *   <viewers>
 *     <viewer type="ApplicationNode" connType="MIGREPO">      (type, connType: as in XMLBasedObjectAction)
 *       <display editor="x.y.ApplicationGridDataEditor" updater="x.y.ApplicationUpdateAction"
 *                cellEditor="STATUS:x.y.ArtifactStatusCellEditor">
 *         <name>Details</name>
 *         <query><sql>select ... where ID = :IDAPPLICATION</sql></query>
 *       </display>
 *       <display editor="x.y.ApplicationFileCodeEditor"><name>Source</name></display>
 *       <display updater="x.y.FileArtifactUpdateAction" editable="STATUS,PRIORITY">
 *         <name>Artifacts</name><query><sql>select ID, STATUS, PRIORITY ... where ... = :IDAPPLICATIONFILE</sql></query>
 *       </display>
 *     </viewer>
 *   </viewers>
 *
 * Double-clicking a node with a viewer opens one tab per <display>: an oracle.ide.editor.Editor
 * editor gets the ViewerNode's context and shows its GUI; otherwise a GridDataEditor (the editor
 * class or the plain one) shows the rows of its query (":NAME" binds from the node's DBObject
 * dictionary). With an updater (grid write-back hooks of the IRaptorGrid* interfaces) the grid's
 * editable columns (the GridDataEditor subclass's, or else the editable attribute) can be changed
 * and committed; cellEditor gives a column an ICellEditor.
 */
import java.awt.Component;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.swing.AbstractCellEditor;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.xml.parsers.DocumentBuilderFactory;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.celleditor.ICellEditor;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.dbtools.raptor.controls.grid.GridCellUpdateInfo;
import oracle.dbtools.raptor.controls.grid.IRaptorGridCellUpdated;
import oracle.dbtools.raptor.controls.grid.IRaptorGridDelete;
import oracle.dbtools.raptor.controls.grid.IRaptorGridInsert;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdate;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdater;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.controls.grid.ResultSetGridColumn;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.dbtools.raptor.oviewer.table.GridDataEditor;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Addin;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.editor.Editor;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.view.View;
import org.w3c.dom.NodeList;

public class ViewerAddin implements Addin {
    private static final List<org.w3c.dom.Element> s_viewers = new ArrayList<org.w3c.dom.Element>();

    /** Opens the viewer of a double-clicked node. */
    public static final ContextMenuListener MENU_LISTENER = new ContextMenuListener() {
        public boolean handleDefaultAction(Context context) {
            Element e = context.getElement();
            if (e instanceof Node && viewer(e) != null) {
                open((Node) e);
                return true;
            }
            return false;
        }

        public void menuWillShow(ContextMenu menu) {
        }

        public void menuWillHide(ContextMenu menu) {
        }
    };

    public void initialize() {
    }

    public static void registerPackage(String name) {
        try {
            Enumeration<URL> urls = ViewerAddin.class.getClassLoader().getResources(name.replace('.', '/') + "/viewers.xml");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    NodeList viewers = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("viewer");
                    for (int i = 0; i < viewers.getLength(); i++) {
                        s_viewers.add((org.w3c.dom.Element) viewers.item(i));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the viewers of " + name, e);
        }
    }

    private static org.w3c.dom.Element viewer(Element node) {
        for (org.w3c.dom.Element v : s_viewers) {
            if (XMLBasedObjectAction.matches(v, node)) {
                return v;
            }
        }
        return null;
    }

    /** The tabs of the viewer of the object's node; empty when it has none. */
    public List<DisplayModel> getModels(DBObject dbObject) {
        List<DisplayModel> models = new ArrayList<DisplayModel>();
        org.w3c.dom.Element v = dbObject.getElement() == null ? null : viewer(dbObject.getElement());
        NodeList displays = v == null ? null : v.getChildNodes();
        for (int i = 0; displays != null && i < displays.getLength(); i++) {
            DisplayModel m = DisplayModel.getDisplayModel(displays.item(i));
            if (m != null) {
                models.add(m);
            }
        }
        return models;
    }

    private static void open(Node node) {
        DBObject dbObject = new DBObject(node);
        final ViewerNode viewerNode = new ViewerNode(node, dbObject);
        final JTabbedPane tabs = new JTabbedPane();
        for (DisplayModel model : new ViewerAddin().getModels(dbObject)) {
            tabs.addTab(model.getName(), tab(viewerNode, model));
        }
        View view = new View() {
            public Component getGUI() {
                return tabs;
            }

            public Context getContext(java.util.EventObject event) {
                return new Context(viewerNode);
            }
        };
        Ide.getMainWindow().showView(view, IdeMainWindow.EDITOR_AREA, node.getShortLabel());
    }

    private static Component tab(ViewerNode viewerNode, DisplayModel model) {
        Object editor = model.getAttribute("editor").isEmpty() ? new GridDataEditor() : newInstance(model.getAttribute("editor"));
        if (editor instanceof Editor) {
            ((Editor) editor).setContext(new Context(viewerNode));
            return ((Editor) editor).getGUI();
        }
        GridDataEditor grid = (GridDataEditor) editor;
        grid.setUp(viewerNode.getDBObject(), model, model.getAttribute("updater").isEmpty() ? null : updater(newInstance(model.getAttribute("updater"))));
        grid.open(false);
        String cellEditor = model.getAttribute("cellEditor");
        if (!cellEditor.isEmpty()) {
            String column = cellEditor.substring(0, cellEditor.indexOf(':'));
            List<ResultSetGridColumn> columns = grid.getGrid().getGridModel().getGridColumns();
            for (int i = 0; i < columns.size(); i++) {
                if (columns.get(i).getOriginal().equals(column)) {
                    grid.getGrid().getColumnModel().getColumn(i).setCellEditor(new CellEditor((ICellEditor) newInstance(cellEditor.substring(column.length() + 1))));
                }
            }
        }
        return grid.getGUI();
    }

    /** A Swing cell editor showing an ICellEditor. */
    private static final class CellEditor extends AbstractCellEditor implements TableCellEditor {
        private final ICellEditor m_editor;

        CellEditor(ICellEditor editor) {
            m_editor = editor;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
            return m_editor.getComponent(table, value, row, column);
        }

        public Object getCellEditorValue() {
            return m_editor.getValue();
        }
    }

    /** The grid updater for an object implementing the IRaptorGrid* hooks. */
    private static IRaptorGridUpdater updater(final Object hooks) {
        if (hooks instanceof IRaptorGridUpdater) {
            return (IRaptorGridUpdater) hooks;
        }
        return new IRaptorGridUpdater() {
            public GridCellUpdateInfo cellUpdated(String table, RaptorGridRowModel row, int r, int c, Object value) {
                return ((IRaptorGridCellUpdated) hooks).cellUpdated(table, row, r, c, value);
            }

            public int deleteRows(String table, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater p, List<String> errors) throws java.sql.SQLException, oracle.javatools.db.DBException, java.util.concurrent.ExecutionException {
                return ((IRaptorGridDelete) hooks).deleteRows(table, rows, p, errors);
            }

            public int insertRows(String table, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater p, List<String> errors) throws java.sql.SQLException, oracle.javatools.db.DBException, java.util.concurrent.ExecutionException {
                return ((IRaptorGridInsert) hooks).insertRows(table, rows, p, errors);
            }

            public int updateRows(String table, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater p, List<String> errors) throws java.sql.SQLException, oracle.javatools.db.DBException, java.util.concurrent.ExecutionException {
                return ((IRaptorGridUpdate) hooks).updateRows(table, rows, p, errors);
            }

            public void setGridInfo(EditableGridInfo info) {
            }
        };
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }
}
