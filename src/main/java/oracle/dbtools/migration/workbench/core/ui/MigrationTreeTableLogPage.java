package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.logging.ClickableLogInfo;
import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogHandler;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.CapturedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.CapturedDatabases;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedDatabases;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.ui.treeTable.FilteredMigrationLogModel;
import oracle.dbtools.migration.workbench.core.ui.treeTable.MigrationLogModel;
import oracle.dbtools.migration.workbench.core.ui.treeTable.MigrationTreeNode;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;
import oracle.ide.controls.JTreeTable;
import oracle.ide.controls.Toolbar;
import oracle.ide.controls.TreeTableModel;
import oracle.ide.controls.WaitCursor;
import oracle.ide.help.HelpInfo;
import oracle.ide.layout.ViewId;
import oracle.ide.log.AbstractLogPage;
import oracle.ide.log.LogManager;
import oracle.ide.model.Observer;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFileSystem;
import oracle.ide.resource.IdeArb;
import oracle.ide.resource.LogArb;
import oracle.ide.util.IdeUtil;
import oracle.ide.view.View;
import oracle.ide.view.ViewEvent;
import oracle.ide.view.ViewListener;
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.javatools.icons.OracleIcons;

/**
 * A log page to display the migration message log
 */
public class MigrationTreeTableLogPage extends AbstractLogPage {

    private static final String VIEW_LOG_DETAILS_CMD_ID_NAME = "ViewMigrationLogDetails";

    /** Number of buffered records that triggers processing of the queue. */
    private static final int MAX_ASYNC_MESSAGES = 10;
    /** Interval in milliseconds between runs of the updater thread. */
    private static final int ASYNC_THREAD_SLEEP = 1000;
    private List<LogRecord> _asyncMessages = new ArrayList<LogRecord>(MAX_ASYNC_MESSAGES);
    private Thread _updateThread = null;

    /*
     * Context Menu variables
     */
    private JMenuItem _copyMenu;
    private JMenuItem _saveAsMenu;
    private JMenuItem _viewDetailsMenu;

    private boolean _popupMenuItemsInitialized;

    /**
     * This is the main GUI wrapper. Necessary to facilitate the dock re-arrangement layout style.
     */
    private JScrollPane _scrollPane;

    private MigrationLogPageController _controller;

    private JTreeTable _treeTable;

    private FilteredMigrationLogModel _filteredMigrationLogModel;

    /**
     * Remembers the last URL used to save the log.
     */
    private static URL s_lastSaveToFileURL = null;

    private Toolbar _toolbar;

    private JComboBox _migrationConnComboBox;

    /**
     * Counts batches handed to the event thread that have not run yet.
     */
    private int _swingLogEventCount = 0;

    /**
     * This enum determines the log managment related actions
     */
    public enum ENUM_LogKind {
        /**
         * start migration
         */
        START,
        /**
         * end migration
         */
        END,
        /**
         * Remove the log record
         */
        REMOVE,
        /**
         * Clear the log of all entries
         */
        CLEAR

    }

    /**
     * Controller handling the copy and save-as commands for the log page.
     */
    private class MigrationLogPageController implements Controller {

        /**
         * @param action
         *            {@inheritDoc}
         * @param context
         *            {@inheritDoc}
         * @return {@inheritDoc}
         */
        @Override
        public boolean handleEvent(IdeAction action, Context context) {

            if (action != null) {
                int cmdId = action.getCommandId();

                // In this class, command 18 is copy and 12 is save-as. These same ids are looked
                // up in initPopupMenuItems, so the two places must stay in step.
                if (cmdId == 18) { // copy
                    // Get all the selected nodes
                    TreePath[] paths = ((JTreeTable.TreeTableCellRenderer)_treeTable.getDefaultRenderer(TreeTableModel.class)).getSelectionPaths();
                    // With nothing selected the copy does nothing but still counts as handled.
                    if (paths != null) {
                        copy(paths);
                    }

                    return true;
                } else if (cmdId == 12) { // save as
                    saveToFile(context);
                    return true;
                }
            }
            return false;
        }

        /**
         * @param action
         *            {@inheritDoc}
         * @param context
         *            {@inheritDoc}
         * @return {@inheritDoc}
         */
        @Override
        public boolean update(IdeAction action, Context context) {
            if (action == null) {
                return true;
            }
            int cmdId = action.getCommandId();
            if (cmdId == 12) { // save as
                action.setEnabled(_treeTable != null && _treeTable.getRowCount() > 0);
                return true;
            } else if (cmdId == 18) { // copy
                action.setEnabled(_treeTable.getSelectedRowCount() > 0);
                return true;
            }
            return false;
        }

    }

    /**
     * @see ContextMenuListener
     */
    private class PrivateContextMenuListener implements ContextMenuListener {

        /**
         * @param menu
         *            {@inheritDoc}
         */
        public void menuWillShow(ContextMenu menu) {
            if (menu == null) {
                return;
            }

            Context context = menu.getContext();
            // The context menu is shared by all log pages through LogManager. Items are added only
            // when the menu is shown for this page.
            if ((context == null) || (context.getView() != MigrationTreeTableLogPage.this)) {
                return;
            }

            if (_copyMenu != null) {
                menu.add(_copyMenu, MenuConstants.SECTION_EDIT_CTXT_MENU);
            }

            if (_saveAsMenu != null) {
                menu.add(_saveAsMenu);
            }

            if (_viewDetailsMenu != null) {
                menu.add(_viewDetailsMenu, MenuConstants.SECTION_LOG_WINDOW_CTXT_MENU);
            }
        }

        /**
         * @param menu
         *            {@inheritDoc}
         */
        public void menuWillHide(ContextMenu menu) {
            // Do nothing.
        }

        /**
         * @param context
         *            {@inheritDoc}
         * @return {@inheritDoc}
         */
        public boolean handleDefaultAction(Context context) {
            // Do nothing.
            return false;
        }
    }
    
    public MigrationTreeTableLogPage() {
        super(new ViewId("MigrationTreeTablePageId", MigrationAddinArb.getString("MIGRATION_LOG_TITLE")), null,
            false);
        // The order matters: initGUI creates the table and the combo, which the popup menu setup
        // and the connection refresh both use.
        initGUI();
        initPopupMenuItems();
        refreshConnectionNodes();
    }

    private void initGUI() {
        // Set up the table
        MigrationLogModel migrationLogModel = new MigrationLogModel();

        _filteredMigrationLogModel = new FilteredMigrationLogModel(migrationLogModel, new TreeTableFilterImpl());


        _treeTable = new JTreeTable(_filteredMigrationLogModel);

        final JTreeTable.TreeTableCellRenderer r =
            (JTreeTable.TreeTableCellRenderer)_treeTable.getDefaultRenderer(TreeTableModel.class);
        ((JTree)r).setRootVisible(false);
        // With the root hidden, each top-level record shows as its own row.
        r.setCellRenderer(new DefaultTreeCellRenderer() {

            @Override
            public Component getTreeCellRendererComponent(JTree arg0, Object value, boolean arg2, boolean expanded,
                                                          boolean arg4, int arg5, boolean arg6) {
                // set icons
                this.setOpenIcon(OracleIcons.getIcon("collapseall.png"));
                this.setClosedIcon(OracleIcons.getIcon("expandall.png"));
                if (value instanceof MigrationTreeNode) {
                    LogRecord log = ((MigrationTreeNode)value).getUserObject();
                    // Levels are compared by identity, so only the WARNING and SEVERE constants
                    // get their own icon. Every other level, FINE or CONFIG included, gets the
                    // info icon.
                    if (log.getLevel() == Level.WARNING) {
                        this.setLeafIcon(OracleIcons.getIcon("warning.png"));
                    } else if (log.getLevel() == Level.SEVERE) {
                        this.setLeafIcon(OracleIcons.getIcon("error.png"));
                    } else {
                        this.setLeafIcon(OracleIcons.getIcon("info.png"));
                    }
                }
                return super.getTreeCellRendererComponent(arg0, value, arg2, expanded, arg4, arg5, arg6);
            }
        });

        // Set tooltip text
        ToolTipManager.sharedInstance().registerComponent(_treeTable);

        _scrollPane = new JScrollPane(_treeTable);
        _scrollPane.setBorder(BorderFactory.createEmptyBorder());

        MouseAdapter mouseListener = new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e != null && e.getClickCount() == 2) {
                    // A double click acts on the current selection, not on the clicked point. It
                    // relies on the first click having selected the row.
                    TreePath path = r.getSelectionPath();
                    if (path != null && path.getLastPathComponent() != null) {
                        activateObject(path.getLastPathComponent());
                    }
                }
            }
        };

        KeyAdapter keyListener = new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                if (e != null && !e.isConsumed()) {
                    int keyChar = e.getKeyChar();
                    if (keyChar == KeyEvent.VK_ENTER) {
                        // Enter acts on the first column of the selected row in the filtered
                        // model.
                        Object o = _filteredMigrationLogModel.getValueAt(_treeTable.getSelectedRow(), 0);
                        if (o != null) {
                            activateObject(o);
                        }
                    }
                }
            }
        };

        _treeTable.addMouseListener(mouseListener);
        _treeTable.addKeyListener(keyListener);    
 
        
        _treeTable.setShowVerticalLines(true);
        _treeTable.setShowHorizontalLines(true);

        // Now set up column widths
        _treeTable.setAutoResizeMode(JTreeTable.AUTO_RESIZE_OFF);

        // The message column is refitted on every resize of the scroll pane.
        _scrollPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                initColumnSizes();
            }
        });

        // Width and preferred width are both set so the fixed columns have their size before the
        // first resize event. With AUTO_RESIZE_OFF they do not stretch, which is why the message
        // column is fitted by hand.
        _treeTable.getColumn(MigrationLogModel.SOURCE).setWidth(120);
        _treeTable.getColumn(MigrationLogModel.SOURCE).setPreferredWidth(120);

        _treeTable.getColumn(MigrationLogModel.DATE).setWidth(120);
        _treeTable.getColumn(MigrationLogModel.DATE).setPreferredWidth(120);      
        
        addToolBar();
    }

    private void addToolBar() {
        _toolbar = new Toolbar();
        _toolbar.setLayout(new BorderLayout());

        _migrationConnComboBox = new JComboBox();
        _toolbar.add(_migrationConnComboBox, BorderLayout.EAST);
        // The size is set first and then reused as the preferred and maximum size. In the EAST
        // slot of BorderLayout this pins the combo at 160 by 20.
        _migrationConnComboBox.setSize(160, 20);
        _migrationConnComboBox.setPreferredSize(_migrationConnComboBox.getSize());
        _migrationConnComboBox.setMaximumSize(_migrationConnComboBox.getSize());
        setToolbarVisible(true);
        
        _migrationConnComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, 
                                                          boolean isSelected, boolean cellHasFocus) {
                Object value1 = value;
                if (value instanceof MigrationConnectionNode) {
                    // The list shows the short label, while the tooltip set on selection carries
                    // the full connection name.
                    value1 = ((MigrationConnectionNode)value).getShortLabel();
                }
                return super.getListCellRendererComponent(list, value1, index, isSelected, cellHasFocus);
            }
        });       

        _migrationConnComboBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {           
                    // removeAllItems clears the selection, and adding the first item to an empty
                    // combo selects it and fires this listener. After every refresh, the filter is
                    // therefore set to the first connection.
                    if (_migrationConnComboBox.getSelectedItem() != null) {
                        final MigrationConnectionNode migCon = (MigrationConnectionNode) _migrationConnComboBox.getSelectedItem();
                        _migrationConnComboBox.setToolTipText(migCon.getMdConnection().getName());
                        // The filter value is the connection key. setFilterBy compares it against
                        // each item's key with equals.
                        setFilterBy(migCon.getMdConnection().getKey());
                    }
                }
            });    
        
        this.addViewListener(new ViewListener() {
            public void viewActivated(ViewEvent arg0) {
                View.updateToolbarActions(getToolbar());
            }
            
           public void viewClosed(ViewEvent arg0) {
           }

           public void viewDeactivated(ViewEvent arg0) {
           }
        });
        
        // Refresh the connection list when captured or converted connections change
        Observer convertedOrCaptureObserver = new Observer() {
              public void update(Object arg0, UpdateMessage arg1) {
                List<Object> addObjs = new ArrayList<Object>(arg1.getAddObjects());
                // Refresh on structure changes, renames, closings, or when the first added object
                // is a connection node. Additions of other kinds are ignored.
                if (arg1.getMessageID() == UpdateMessage.STRUCTURE_CHANGED
                    || arg1.getMessageID() == UpdateMessage.OBJECT_RENAMED
                    || arg1.getMessageID() == UpdateMessage.OBJECT_CLOSING || (addObjs.size() > 0
                     && addObjs.get(0) instanceof MigrationConnectionNode)) {
                    refreshConnectionNodes();
                }
             }
         };
        CapturedDatabases.getInstance().attach(convertedOrCaptureObserver);
        ConvertedDatabases.getInstance().attach(convertedOrCaptureObserver);        
    }
    
   private synchronized void refreshConnectionNodes() {
       _migrationConnComboBox.removeAllItems();
       MigrationConnectionNode[] migConNodes = getMigrationConnections();
       for (MigrationConnectionNode migConNode : migConNodes) {
           _migrationConnComboBox.addItem(migConNode);
       }
       if (migConNodes.length > 0) {
          _migrationConnComboBox.setToolTipText(migConNodes[0].getMdConnection().getName());
       }
       
   }
   
   private MigrationConnectionNode[] getMigrationConnections() {
       List<MigrationConnectionNode> migNodes = new ArrayList<MigrationConnectionNode>();

       // Without a persistence manager the list is empty, so the combo is left empty and no filter
       // is applied.
       if (MigrationAddin.getPersistenceManager() == null) {
           return new MigrationConnectionNode[0];
       }
       try
       {  
          Iterator caps = CapturedDatabases.getInstance().getChildren();
          if (caps != null) {
            while (caps.hasNext()) {
                // A child of any other type throws a ClassCastException. It is caught below, and
                // the nodes collected so far are still returned.
                CapturedConnectionNode cn = (CapturedConnectionNode) caps.next();
                migNodes.add(cn);
            }
          }
          
          Iterator converted = ConvertedDatabases.getInstance().getChildren();
          if (converted != null) {
             while (converted.hasNext()) {
                 ConvertedConnectionNode cn = (ConvertedConnectionNode) converted.next();
                 migNodes.add(cn);
             }
          }          
       } catch (Exception ex) { // safeguard - log
           // The first stack frame is used as the log message, and the full exception is attached.
           Logger.getLogger(this.getClass().getName()).log(Level.WARNING, 
                                                           ex.getStackTrace()[0].toString(), ex);
       }
       return migNodes.toArray(new MigrationConnectionNode[0]);
  } 
    
    
   public Toolbar getToolbar() {
       return   _toolbar;
   }
    
    // Keep the message column to some meaningful width:
    private void initColumnSizes() {
        // The message column gets whatever width the fixed columns leave. With the two 120-pixel
        // columns, an 800-pixel pane with 1-pixel side insets leaves 800 - 2 - 240 = 558. If the
        // pane is narrower than the fixed columns, the result can be negative.
        int contentWidth =
            _scrollPane.getWidth() - _scrollPane.getInsets().right - _scrollPane.getInsets().left;

        // Fill up the content width with the message column, since
        // the others are of static sizes
        int index = _treeTable.getColumnModel().getColumnIndex(MigrationLogModel.MESSAGE);
        for (int i = 0; i < _treeTable.getColumnCount(); i++) {
            if (i != index) {
                contentWidth -= _treeTable.getColumnModel().getColumn(i).getWidth();
            }
        }
        _treeTable.getColumnModel().getColumn(index).setPreferredWidth(contentWidth);
    }

    /**
     * This method will initialize all the context menu items that are specially required for this
     * page.
     */
    private void initPopupMenuItems() {

        // Make sure we don't initialize the stuff twice.
        if (_popupMenuItemsInitialized) {
            return;
        }
        // The flag is set before building so a repeated call does nothing. This keeps the
        // controllers and the context menu listener from being registered twice on the shared
        // actions and menu.
        _popupMenuItemsInitialized = true;

        ContextMenu contextMenu = LogManager.getLogManager().getContextMenu();

        // The copyMenu item
        _copyMenu =
                contextMenu.createMenuItem(IdeAction.find(18), MenuConstants.WEIGHT_EDIT_COPY);

        // The save as menu item
        IdeAction ideAction = IdeAction.find(12);

        // The context menu requires us to pass the action to the menu item.
        // The command needs to be modified for the context though. Here we
        // ad a delegating controller that will call the log page controller.
        ideAction.addController(new Controller() {
            /**
             * @param action {@inheritDoc}
             * @param context {@inheritDoc}
             * @return {@inheritDoc}
             */
            @Override
            public boolean update(IdeAction action, Context context) {
                // Let the log page also update this command action to
                // e.g., make it not enabled when the log has no content.
                if (_controller != null) {
                    _controller.update(action, context);
                }
                // Return true so all controllers will get called.
                return true;
            }

            /**
             * @param action {@inheritDoc}
             * @param context {@inheritDoc}
             * @return {@inheritDoc}
             */
            @Override
            public boolean handleEvent(IdeAction action, Context context) {
                // The handling of this menu command is done by the
                // log page controller, so this one ignores it.
                return false;
            }
        });
        _saveAsMenu =
                contextMenu.createMenuItem(ideAction,
                                           MenuConstants.WEIGHT_LOG_WINDOW_SAVE_AS);


 
        ideAction =
                IdeAction.get(Ide.findOrCreateCmdID(VIEW_LOG_DETAILS_CMD_ID_NAME), null,
                              MigrationAddinArb.getString("MENU_LOG_DETAILS"), IdeMainWindow.ACTION_CATEGORY_VIEW,
                              Integer.valueOf(StringUtils.getMnemonicKeyCode(MigrationAddinArb.getString("MENU_LOG_DETAILS"))), null, null, true);
        _viewDetailsMenu = contextMenu.createMenuItem(ideAction);

        // Add the little View Details dialog
        ideAction.addController(new Controller() {
            /**
             * @param action {@inheritDoc}
             * @param context {@inheritDoc}
             * @return {@inheritDoc}
             */
            @Override
            public boolean handleEvent(IdeAction action,
                                       Context context) {

                // The controller is tied to one action, but the name is still checked. Only the
                // view-details command opens a dialog.
                if (Ide.findCmdName(action.getCommandId()).equals(VIEW_LOG_DETAILS_CMD_ID_NAME)) {
                    // Get the selected paths.
                    TreePath[] selectedPaths =
                        ((JTreeTable.TreeTableCellRenderer)_treeTable.getDefaultRenderer(TreeTableModel.class)).getSelectionPaths();

                    if (selectedPaths != null) {
                        // Zero or several selected rows open nothing, although the event is still
                        // reported as handled.
                        if (selectedPaths.length == 1) {
                            LogRecord record =
                                ((MigrationTreeNode)selectedPaths[0].getLastPathComponent()).getUserObject();

                            String message =
                                selectedPaths[0].getLastPathComponent().toString();
                            // A record with an exception gets the exception dialog. Otherwise the
                            // dialog type and icon follow the level, and anything other than
                            // WARNING or SEVERE is shown as information.
                            Throwable thrown = record.getThrown();
                            if (thrown != null) {
                                ExceptionDialog.showExceptionDialog(IdeUtil.getMainWindow(),
                                                                    thrown,
                                                                    MigrationAddinArb.getString("MENU_LOG_DETAILS"),
                                                                    message,
                                                                    null);
                            } else {
                                int messageType = JOptionPane.INFORMATION_MESSAGE;
                                Icon icon = OracleIcons.getIcon("info.png");

                                if (record.getLevel() == Level.WARNING) {
                                    messageType = JOptionPane.WARNING_MESSAGE;
                                    icon = OracleIcons.getIcon("warning.png");
                                } else if (record.getLevel() == Level.SEVERE) {
                                    messageType = JOptionPane.ERROR_MESSAGE;
                                    icon = OracleIcons.getIcon("error.png");
                                }

                                JOptionPane.showMessageDialog(IdeUtil.getMainWindow(), message,
                                                              record.getLevel().getLocalizedName(),
                                                              messageType, icon);
                            }
                        }
                    }
                }
                // Always return true. We've had our turn on handling
                // the view details event.
                return true;
            }

            /**
             * @param action {@inheritDoc}
             * @param context {@inheritDoc}
             * @return {@inheritDoc}
             */
            @Override
            public boolean update(IdeAction action,
                                  Context context) {
                // Make it only available if a single row of the log page
                // is selected.
                action.setEnabled((_treeTable.getSelectedRowCount() == 1));
                // Make sure all controllers uptake the command.
                return true;
            }
        });

        // Add the context menu listener
        contextMenu.addContextMenuListener(new PrivateContextMenuListener());

    }

    /**
     * @return {@inheritDoc}
     */
    public ContextMenu getContextMenu() {
        return LogManager.getLogManager().getContextMenu();
    }

    /**
     * @param l {@inheritDoc}
     */
    public void addMouseListener(MouseListener l) {
        if (null != l) {
            _treeTable.addMouseListener(l);
        }
    }

    /**
     * @param l {@inheritDoc}
     */
    public void removeMouseListener(MouseListener l) {
        if (null != l) {
            _treeTable.removeMouseListener(l);
        }
    }
    
    /**
     * Adds a listener to this component.
     * @param l listener to add
     */
    public void addKeyListener(KeyListener l) {
        if (null != l) {
            _treeTable.addKeyListener(l);
        }
    }


    /**
     * Removes a listener from this component.
     * @param l listener to remove
     */
    public void removeKeyListener(KeyListener l) {
        if (null != l) {
            _treeTable.removeKeyListener(l);
        }
    }

    /**
     * This method will copy the list of paths to the clipboard
     * @param paths
     */
    private void copy(TreePath[] paths) {
        StringBuffer buffer = new StringBuffer();
        for (TreePath tp : paths) {
            Object obj = tp.getLastPathComponent();
            if (obj instanceof MigrationTreeNode) {
                // Only selected log nodes are copied, one line each. Children of a selected row
                // are not included unless they are selected too.
                buffer.append(obj.toString());
                buffer.append("\n");
            }
        }
        // Place string into the cut/paste buffer
        StringSelection ss = new StringSelection(buffer.toString());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
    }

    /**
     * This method will prompt the user for a file name, and save the contents of the currently visible
     * log page there. A message will be displayed if the file could not be written to. This method will
     * do nothing if the log page is empty.
     *
     * @param context The context to use for this command execution.
     */
    protected void saveToFile(Context context) {
        // An empty table opens no dialog at all.
        if ((_treeTable == null) || (_treeTable.getRowCount() <= 0)) {
            return;
        }

        String title = LogArb.getString(13);

        URLFileChooser chooser = new URLFileChooser(context);

        chooser.setHelpID("f1_idedsaveasrename_html");
        // Use previous URL to save.
        if (s_lastSaveToFileURL != null) {
            chooser.setSelectedURL(s_lastSaveToFileURL);
        }

        // 0 means the user approved the dialog
        if (chooser.showSaveDialog(Ide.getMainWindow(), title) == 0) {

            URL url = chooser.getSelectedURL();

            // Try to create a file and save the data:
            if (url != null) {
                // Save the path for later reuse.
                s_lastSaveToFileURL = url;
                WaitCursor waiter = Ide.getWaitCursor();
                waiter.show();
                try {
                    String encoding = Ide.getEnvironOptions().getEncoding();
                    OutputStream outputStream = URLFileSystem.openOutputStream(url);

                    // If encoding is null, use the default encoding
                    PrintStream printStream =
                        (encoding == null ? new PrintStream(outputStream) :
                         new PrintStream(outputStream,
                                         false/* Not autoflush*/,  encoding));
                    
                   
                    // getRowCount counts only the rows currently shown. Collapsed children and
                    // rows hidden by the connection filter are not saved, and only the message
                    // column is written.
                    for (int i = 0; i < _treeTable.getRowCount(); i++) {
                        printStream.println(_treeTable.getValueAt(i, 0).toString());
                    }
                    printStream.flush();
                    printStream.close();
                } catch (Exception e) {
                        String message =
                            LogArb.format(29, URLFileSystem.getPlatformPathName(url));
                        JOptionPane.showMessageDialog(Ide.getMainWindow(), message, IdeArb.getString(241),
                                                      JOptionPane.ERROR_MESSAGE);
                    }
                // The exception is caught above, so the wait cursor is hidden after both success
                // and failure.
                waiter.hide();
            }
        }
    }

    /**
     * @return {@inheritDoc}
     */
    public Controller getController() {

        // The page controller is created lazily. Until then the delegating save-as controller in
        // initPopupMenuItems leaves the action's enabled state alone.
        if (_controller == null) {
            _controller = new MigrationLogPageController();
        }
        return _controller;
    }

    /**
     * @param cargo {@inheritDoc}
     */
    public void log(Object cargo) {
        // Anything that is not a LogRecord brings the page up and activates it right away.
        // LogRecords are only buffered here.
        if (!(cargo instanceof LogRecord)) {
            requestShow();
            activate();
        }

        logMsg(cargo);
    }

    /**
     * @return {@inheritDoc}
     */
    public Component getGUI() {
        return _scrollPane;
    }

    /**
     * Does a fix of the messages, at a record level before showing on the screen.
     *
     * @param record message.
     * @param formatter formatter applied to the message
     * @return message to show (without newlines, carriage returns or tabs).
     */
    protected String fixMessages(LogRecord record, Formatter formatter) {
        String message = record.getMessage();
        if (message == null) {
            message = "";
        }
        // Format the message before fixing it.
        if (formatter != null) {
            // A formatter's output replaces the raw message entirely, so the null-to-empty default
            // only matters when there is no formatter.
            message = formatter.format(record);
        }
        // Each record has to fit on one row, so control characters become spaces: "a\nb\tc" is
        // shown as "a b c".
        return message.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ');
    }

    protected void activateObject(Object o) {
        if (o instanceof MigrationTreeNode) {
            // Only records carrying a ClickableLogInfo parameter notify the listeners. Activating
            // any other row does nothing.
            LogRecord rec = ((MigrationTreeNode)o).getUserObject();
            List<Object> params = MigrationLogUtil.searchParameterByType(rec.getParameters(), ClickableLogInfo.class);
            if (params.size() > 0) {
                MigrationLogHandler.getInstance().notifyListeners(rec);
            }
        }
    }

    /**
     * @return {@inheritDoc}
     */
    public HelpInfo getHelpInfo() {
        return new HelpInfo("f1_com_logwindow_html");
    }

    /**
     * Buffers log records. When the buffer reaches its threshold the queued records are processed.
     *
     * @param cargo message to add.
     */
    @Override
    protected void logMsg(Object cargo) {
        // Log records are buffered; anything else is passed on.
        if (cargo instanceof LogRecord) {
            synchronized (_asyncMessages) {
                _asyncMessages.add((LogRecord)cargo);
                // The check is for an exact match, and each flush removes all 10. Through this
                // path the buffer never holds more than 10 records. processAsyncMsgQueue takes the
                // same monitor again, which Java allows because the thread already holds it.
                if (_asyncMessages.size() == MAX_ASYNC_MESSAGES) {
                    processAsyncMsgQueue(MAX_ASYNC_MESSAGES);
                }
            }
        } else {
            super.logMsg(cargo);
        }
    }


    /**
     * Determines if the Log Queue is empty
     *
     * @return true if the queue is empty
     */
    public boolean isLogQueueEmpty() {
        // The buffer size is read here without taking its lock.
        return _swingLogEventCount <= 0 && _asyncMessages.size() == 0;
    }

    /**
     * Start asynchronous message logging, punching the messages into the log at regular intervals when
     * a single granular message is being processed.
     */
    public void startAsynchronousLogging() {
        // Thread to update the log periodically when it is being appended.
        // Useful when some single operations are taking a very long time, and it's nice
        // to see it is working.
        _updateThread = new Thread("Log Page Updater") {
            @Override
            public void run() {
                // The loop ends once _updateThread no longer refers to this thread.
                // finishAsynchronousLogging sets it to null, and a second startAsynchronousLogging
                // replaces it. The old thread then exits after its next wake-up, up to one second
                // later.
                while (_updateThread == this) {
                    try {
                        // Records logged below the threshold appear at most about one second late.
                        // Each wake-up moves at most 10 of them.
                        Thread.sleep(ASYNC_THREAD_SLEEP);
                        synchronized (_asyncMessages) {
                            if (_asyncMessages.size() > 0) {
                                processAsyncMsgQueue(MAX_ASYNC_MESSAGES);
                            }
                        }
                    } catch (InterruptedException e) {
                        // Thread interrupted. Just reloop.
                    }
                }
            }
        };
        // The updater runs one step below the priority of the thread that starts it.
        _updateThread.setPriority(_updateThread.getPriority() - 1);
        _updateThread.start();
    }

    /**
     * Stop asynchronous message logging. Clear all the remaining messages from the buffer.
     */
    public void finishAsynchronousLogging() {
        // Stop the asynchronous updating.
        _updateThread = null;
        // The negative limit drains everything still buffered, not just one batch.
        processAsyncMsgQueue(-1);
        if (_treeTable.getRowCount() > 0) {
            requestShow();
        }
    }


    /**
     * Process the pending messages.
     *
     * @param maxElements when negative process all messages, otherwise stops at maxElements.
     */
    private void processAsyncMsgQueue(int maxElements) {
        final LogRecord[] recordsToAdd;
        synchronized (_asyncMessages) {
            int listSize = _asyncMessages.size();
            int actualSize;
            // Zero or a negative value drains everything. Otherwise at most maxElements are taken:
            // with 25 queued and a limit of 10, 10 are removed and 15 stay for later runs.
            if (maxElements <= 0 || listSize <= maxElements) {
                actualSize = listSize;
            } else {
                actualSize = maxElements;
            }

            recordsToAdd = new LogRecord[actualSize];
            // The counter rises here, before the batch is queued, and falls when the batch runs on
            // the event thread. Until then isLogQueueEmpty reports false even though the buffer is
            // already empty.
            _swingLogEventCount++;
            for (int i = 0; i < actualSize; i++) {
                // Removing from the head keeps arrival order within the batch, but addMsg puts
                // each record on top. A batch of r1, r2, r3 is therefore shown as r3, r2, r1.
                recordsToAdd[i] = _asyncMessages.remove(0);
            }
        }

        Runnable addMessages = new Runnable() {
            @Override
            public void run() {
                _swingLogEventCount--;
                if (recordsToAdd.length > 0) {
                    for (LogRecord cargo : recordsToAdd) {
                        addMsg(cargo);
                    }
                    // Nodes are changed directly on the model, so the table is refreshed once per
                    // batch.
                    _treeTable.updateUI();
                }
            }
        };
        // Rows are only added on the event thread. When logMsg reaches this on the event thread,
        // the records are added inline while the buffer lock is still held. From any other thread
        // they are queued with invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            addMessages.run();
        } else {
            SwingUtilities.invokeLater(addMessages);
        }
    }

    /**
     * Removes the message in the table.
     *
     * @param record record with the message
     */
    private void removeMessages(LogRecord record) {
        // Locate the row holding the record
        int index = searchTableRow(record);
        if (index < 0) {
            return;
        }
        // Remove the node itself.
        _filteredMigrationLogModel.getDelegateModel().getRoot().removeChildAt(index);
    }


    /**
     * Searches the top-level rows for the given record.
     *
     * @param record record
     * @return index of the record's node under the root, or -1 if not found.
     */
    private int searchTableRow(LogRecord record) {
        MigrationTreeNode curNode = _filteredMigrationLogModel.getRoot();
        for (int i = 0; i < curNode.getChildCount(); i++) {
            MigrationTreeNode curChild = (MigrationTreeNode) curNode.getChildAt(i);
            // Matching is by identity, not equals, so a REMOVE only works with the same LogRecord
            // instance that was logged before. Only top-level rows are searched.
            if (curChild.getUserObject() == record) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Adds a new message at the top of the migration log.
     *
     * @param record record
     */
    private void addMsg(LogRecord record) {
        
        // Put the tree table back as the viewport view if something else has replaced it.
        if (_scrollPane.getViewport().getView() != _treeTable) {
            // Make sure the tree table is shown in the scroll pane
            _scrollPane.setViewportView(_treeTable);
        }

        if (handleSpecialLog(record)) {
            return;
        }

        // The log window and the page are forced open only while the table is still empty, so only
        // the first message does this.
        if (_treeTable.getRowCount() == 0) {
            // The log might not be visible yet, in such case force
            // showing the log.
            if (!LogManager.getLogManager().isLogVisible()) {
                LogManager.getLogManager().showLog();
            }
            // The page itself might not be visible yet. If it's not
            // then do a requestShow. It will only be done when the first
            // message is added to the log page.
            if (!isVisible()) {
                requestShow();
            }
        }
        // When the log window was the last active view, focus goes back to the table. Otherwise
        // the page is asked to show for every message added.
        if (Ide.getMainWindow().getLastActiveView() == LogManager.getLogManager().getLogWindow()) {
            IdeUtil.tryToRestoreFocus(_treeTable);
        } else {
            requestShow();
        }
        
        Formatter fmt = null;

        // The formatter comes from the first handler attached directly to the record's named
        // logger. Logger.getLogger creates that logger if it does not exist yet, and getHandlers
        // does not include parent handlers. A logger without its own handlers gives a null
        // formatter, and the raw message is shown.
        if (record.getLoggerName() != null) {
            Logger lg = Logger.getLogger(record.getLoggerName());
            Handler[] hndDs = lg.getHandlers();
            if (hndDs != null && hndDs.length > 0) {
                fmt = hndDs[0].getFormatter();
            }
        }

        int index = insertLogRecursively(_filteredMigrationLogModel.getRoot(), record, fmt);
        // The index is always 0, so this scrolls to the top row, where the new record is.
        if (index >= 0) {
            // Scroll to the newly inserted row.
           _treeTable.scrollRectToVisible(_treeTable.getCellRect(index, 0, true));
        }
    }

    /**
     * Inserts the formatted record as the first child of the given node, followed recursively by its
     * child records.
     * 
     * @param migNode node to append the formatted record to
     * @param record to print
     * @param fmt to format the record with
     * @return the index where the node was inserted at the parent
     */
    private int insertLogRecursively(MigrationTreeNode migNode, LogRecord record, Formatter fmt) {
        String messageFixed = fixMessages(record, fmt);
        // Every record, and every child record, goes in at index 0, so the newest top-level record
        // shows first. Children come out in reverse list order: child records [a, b, c] are shown
        // as c, b, a. The returned index is therefore always 0.
        int inserted = 0;
        MigrationTreeNode newChild = migNode.insertChildAt(inserted, messageFixed, record);
        // Insert the child records recursively
        List<Object> params = MigrationLogUtil.searchParameterByType(record.getParameters(), LogInfo.class);
        // Child records are expanded only when exactly one LogInfo parameter is present. With none
        // or with several, the record is shown without children.
        if (params.size() == 1) {
            List<LogRecord> childRecords = ((LogInfo)params.get(0)).getChildRecords();
            for (LogRecord childRecord : childRecords) {
                insertLogRecursively(newChild, childRecord, fmt);
            }
        }
        return inserted;
    }

    /**
     * Detection of special key that will return true if it is found.
     *
     * @param record record
     * @return true if there's a special case found and handled
     */
    private boolean handleSpecialLog(LogRecord record) {

        List<Object> params = MigrationLogUtil.searchParameterByType(record.getParameters(), ENUM_LogKind.class);
        // Only a record with exactly one ENUM_LogKind parameter is treated as special. Zero or
        // several such parameters mean a normal row.
        if (params.size() == 1) {
            ENUM_LogKind logKind = (ENUM_LogKind)params.get(0);
            // START clears the page and the START record itself is never shown. END has no special
            // handling and is shown as an ordinary row.
            if (logKind == ENUM_LogKind.START) {
                // Force a clearing of all messages
                clearAll();
                return true;
            } else if (logKind == ENUM_LogKind.REMOVE) {
                removeMessages(record);
                return true;
            }
        }
        return false;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void clearAll() {
        _filteredMigrationLogModel.getRoot().removeAllChildren();
        _treeTable.updateUI();
        // The tree rows are removed first, then the base page clears its own content.
        super.clearAll();
    }

    /**
     * @inheritDoc
     */
    public String getToolTip() {
        return Messages.getString("MigrationTreeTableLogPage.7");
    }

    /**
     * This method sets the filter to the log viewer. This allows for the displayed rows to be limited
     * to a single parent node. To clear the filter use null
     *
     * @param filter parent node to which to limit the display of log messages.
     */
    public void setFilterBy(Object filter) {
        // Per the method contract, null clears the filter. The table is refreshed before the combo
        // is checked.
        _filteredMigrationLogModel.setFiltered(filter);
        _treeTable.updateUI();
        if (_migrationConnComboBox.getSelectedItem() == null) {
            return;
        }
        // ensure combo-box is in sync
        if (!((MigrationConnectionNode)_migrationConnComboBox.getSelectedItem()).getMdConnection().getKey().equals(filter)) {
            for (int i = 0; i < _migrationConnComboBox.getItemCount(); i++) {
                if (((MigrationConnectionNode)_migrationConnComboBox.getItemAt(i)).getMdConnection().getKey().equals(filter)) {
                  _migrationConnComboBox.setSelectedIndex(i);
                  break;
                }
            }
        }
    }
}
