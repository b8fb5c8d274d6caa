/*
 * Exports a navigator node, usually a migration project, as a folder of linked HTML pages.
 * getOptionsPanel collects an output directory and two flags, and getTask turns them into a
 * MigrationDBDocTask. The task's createNodeTypes copies an index page and queues
 * ElementParentChildrenMapProvider, which maps each element to its child elements, and waits for
 * that map. It then queues HtmlOutput and waits for it; HtmlOutput writes nodeTypes.html as a
 * nested list and one details page per node through HTMLTabFormatter. Both waits require
 * createNodeTypes to run off the Swing event dispatch thread. The static lastDirectory carries the
 * chosen output folder from one export to the next.
 */
package oracle.dbtools.migration.workbench.core.actions;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorManager;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectNode;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.raptor.navigator.impl.CategoryFolder;
import oracle.dbtools.raptor.navigator.impl.ChildObjectElement;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.navigator.model.CategoryInstance;
import oracle.dbtools.raptor.navigator.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.model.DBTypeOwnerInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.OBResourcesArb;
import oracle.dbtools.raptor.oviewer.base.ConnectionExportDataProvider;
import oracle.dbtools.raptor.oviewer.base.ConnectionExportTask;
import oracle.dbtools.raptor.oviewer.base.HTMLTabFormatter;
import oracle.dbtools.raptor.oviewer.base.Messages;
import oracle.dbtools.raptor.oviewer.base.ViewerAddin;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.FileUtils;
import oracle.dbtools.util.Indenter;
import oracle.dbtools.util.Logger;
import oracle.ide.AddinManager;
import oracle.ide.Context;
import oracle.ide.config.EnvironOptions;
import oracle.ide.config.Preferences;
import oracle.ide.explorer.ChildFilter;
import oracle.ide.explorer.ChildFilterFactory;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.Element;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;
import oracle.ide.navigator.NavigatorManager;
import oracle.ide.util.ResourceUtils;

public class MigrationDBDoc extends ConnectionExportDataProvider {

    /**
     * Built lazily by getOptionsPanel together with fileChooser and both check boxes, so these
     * four fields stay null until that method has run once.
     */
    private JPanel optionsPanel;
    private URLFileChooser.URLFileChooserPanel fileChooser;
    private JCheckBox             includeChildNodes;
    private JCheckBox             includeChildReports;

    /**
     * Static, so every instance shares it: the directory chosen in one export presets the chooser
     * the next time a panel is built.
     */
    private static File lastDirectory = null;

    /**
     * Enabled for any context; no check is made on the selection.
     */
    public boolean isEnabled(Context env) {
    	return true;
    }

    @Override
    protected JComponent getOptionsPanel(DBObject dbObject) {
        // The panel is built only on the first call and reused afterwards, so check box states
        // persist between calls on the same instance.
        if (null == optionsPanel) {
            optionsPanel = LayoutControl.GBC.createPanel();
    
            fileChooser =
                    URLFileChooser.createURLFileChooserPanel(1,
                                                          Messages.getString("MigrationDBDoc.fileChooser.Label"));
            // The export writes a whole tree of files, so only a directory can be picked.
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.setToolTipText(Messages.getString("MigrationDBDoc.OutputDirectoryChooser.Title"));
            // Starts in the folder picked most recently by any instance, if there was one.
            if (null != lastDirectory) {
                fileChooser.setCurrentDirectory(lastDirectory);
            }

            includeChildNodes = new javax.swing.JCheckBox();
            includeChildNodes.setName("includeChildNodes");

            ResourceUtils.resButton(includeChildNodes, Messages.getString("MigrationDBDoc.includeChildNodes.Label"));
            includeChildNodes.setToolTipText(Messages.getString("MigrationDBDoc.includeChildNodes.Tip"));

            // Off by default. With it off, the map provider returns an empty map and the export
            // documents only the root node.
            includeChildNodes.setSelected(false);
            
            includeChildReports = new javax.swing.JCheckBox();
            includeChildReports.setName("includeChildReports");

            ResourceUtils.resButton(includeChildReports, Messages.getString("MigrationDBDoc.includeChildReports.Label"));
            includeChildReports.setToolTipText(Messages.getString("MigrationDBDoc.includeChildReports.Tip"));

            // On by default; the value reaches HTMLTabFormatter for every node page.
            includeChildReports.setSelected(true);

            // Each add increments row, so the chooser and the two check boxes sit on rows 0, 1 and
            // 2 and the spring goes on row 3.
            int row = 0;
            optionsPanel.add(fileChooser,     GBC.gbc(0, row++, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));
            optionsPanel.add(includeChildNodes, GBC.gbc(0, row++, 1, 1, GBC.Inset.LINE_START_COMP,        GBC.Fill.X));
            optionsPanel.add(includeChildReports, GBC.gbc(0, row++, 1, 1, GBC.Inset.LINE_START_COMP,        GBC.Fill.X));
            // The vertical spring on the last row takes up spare height, which keeps the controls
            // at the top of the panel.
            GBC.addVSpring(optionsPanel, row);

            // Links the panel to its help topic so F1 opens the matching page.
            HelpSystem.getHelpSystem().registerTopic(optionsPanel, "f1_generatemigrationdbdoc_html");
        }
        return optionsPanel;
    }

    @Override
    protected File getSelectedOutputDir() {
        // Precondition: getOptionsPanel must already have created fileChooser. The chooser's
        // directory is stored statically before it is returned, so the next panel starts there.
        lastDirectory = fileChooser.getCurrentDirectory();
        return lastDirectory;
    }

    @Override
    protected DatabaseQueryTask<File> getTask(File dir, DBObject dbObject) {
        // The name passed as the connection name is this provider's simple class name; the check
        // box states are read once here and fixed for the whole task.
        DatabaseQueryTask<File> task =
            new MigrationDBDocTask(MigrationDBDoc.this.getClass().getSimpleName(), dir, dbObject, includeChildNodes.isSelected(), includeChildReports.isSelected());
        // the node map is built by our own background task, so pass an empty folder filter
        ((MigrationDBDocTask)task).setFilter(new DBFolderInstance[]{});
        ((MigrationDBDocTask)task).setGenerateEmptyTypes(true);
        return task;
    }

    /**
     * Export task whose createNodeTypes replaces the parent's node-type output with the migration
     * tree built by the two nested background tasks.
     */
    static public class MigrationDBDocTask  extends ConnectionExportTask {

		/**
		 * Line break taken from the IDE environment options; it ends every line that HtmlOutput
		 * writes.
		 */
		private final String EOL =
                EnvironOptions.getInstance(Preferences.getPreferences()).getLineBreakSequence();

        /**
         * Holds the DBObject's real connection name, because getConnectionName below is overridden
         * to return the class name instead.
         */
        private String privateConnectionName;
		private boolean includeChildNodes;
		private boolean includeChildReports;
		/**
		 * Root of the exported tree; both the map provider and HtmlOutput start from it.
		 */
		private Element rootElement;

        public MigrationDBDocTask(String connectionName, File dir, DBObject dbo, boolean includeChildNodes, boolean includeChildReports) {
            super(connectionName, dir, dbo);
            this.includeChildNodes = includeChildNodes;
            this.includeChildReports = includeChildReports;

            this.privateConnectionName = dbo.getConnectionName();
            // rootElement is used to create the root tree node
            if (dbo.getNode() instanceof MigrationProjectNode) {
            	// MigrationProjectNode implements Element
            	MigrationProjectNode mpn = (MigrationProjectNode)dbo.getNode();
            	// For a migration project a new MigrationProjectNode is built from the navigator
            	// node's label and project, and that new node is used as the root. Any other node
            	// uses the DBObject's element directly.
            	rootElement = new MigrationProjectNode(mpn.getShortLabel(), mpn.getMdProject());
            } else {
            	rootElement = dbo.getElement();
            }

            // The status message starts as the task descriptor's name.
            setMessage(getDescriptor().getName());
        }

        @Override
        public String getConnectionName() {
            // Returns the simple class name, not a database connection; the nested tasks receive
            // privateConnectionName instead.
            return this.getClass().getSimpleName();
        }

        @Override
        protected void createNodeTypes(final File dtDir) throws IOException,
                                                                ExecutionException {
            setProgressbarMsg(OBResourcesArb.getString("DBDOC_GENERATE_OBJ_TYPE"));
            checkCanProceed();
            // copy the index page kept in this class's package
            for (URL urlArray :
                 (List<URL>) (List) FileUtils.getFilesInPackage("oracle.dbtools.migration.workbench.core.actions", "MigrationDBDocIndex.html")) {
                 if ( !copyResourceFile( dtDir, urlArray , "index.html" ) ) {
                     Logger.severe( this.getClass(), getDescriptor().getMessage() );
                 }
             }
            
            // 1. start the task that maps each navigator node to its children
            // 2. start the recursive HTML builder task which should only be triggered when the node dependents are complete
            ElementParentChildrenMapProvider elementParentChildrenMapProvider =
            		new ElementParentChildrenMapProvider(this.rootElement, this.privateConnectionName, MigrationProjectNavigatorManager.getInstance(), this.includeChildNodes);
            // The provider is queued with the task manager on the event dispatch thread; the
            // current thread then waits for it below.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    RaptorTaskManager.getInstance().addTask(elementParentChildrenMapProvider);
                }
            });
            // getResult waits for tasks that are started from the event dispatch thread, so
            // waiting on that thread would hold up the very tasks it waits for.
            if (SwingUtilities.isEventDispatchThread()) {
                // Don't do this in the Event Dispatch Thread or it will block
                throw new UnsupportedOperationException("MUST NOT do this on dispatch thread - it will block");
            }
            Map<Element, Map<String, Element>> folderParentCats = new Hashtable<Element, Map<String, Element>>();
			Map<Element, List<Element>> parentChildrenMap;
			try {
				// Waits for the whole map; any failure of the provider is rethrown as an
				// ExecutionException, which stops the export before any HTML is written.
				parentChildrenMap = elementParentChildrenMapProvider.getResult();
			} catch (Exception e) {
				throw new ExecutionException(e);
			}
            // Logs the entire map at fine level, which can be large for deep projects.
            Logger.fine(MigrationDBDocTask.this.getClass(), "parentChildrenMap: " + parentChildrenMap.toString());

            // HtmlOutput is created only after the map is complete, so the tree it writes never
            // sees a half-filled map.
            HtmlOutput htmlOutput = new HtmlOutput(this.rootElement, this.privateConnectionName, dtDir,  parentChildrenMap);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    RaptorTaskManager.getInstance().addTask(htmlOutput);
                }
            });
			try {
				// Waits for the HTML task; its Boolean result is ignored, and only an exception
				// changes the outcome.
				htmlOutput.getResult();
			} catch (Exception e) {
				throw new ExecutionException(e);
			}
        }

        /**
         * One relative step up. Its length, 3, also serves as the unit for indent depth: an upDir
         * of "../../" has length 6, which gives indent level 2.
         */
        private static String UP_DIR = "../";
        /**
         * A single shared Indenter produces every indent string in the list markup.
         */
        private static Indenter INDENTER = new Indenter();
        
        /**
         * Inner task, not static, so it reads the enclosing task's rootElement and EOL and calls
         * setProgressbarMsg and buildPlSqlModels on it.
         */
        class HtmlOutput extends DatabaseQueryTask<Boolean> {
            String connectionName = null;
            File directory = null;
            Map<Element, List<Element>> parentChildrenMap;
            
            public HtmlOutput(Element rootElement, String connectionName, File dir, Map<Element, List<Element>> parentChildrenMap) {
                // The task name is the root label followed by "-HtmlOutput", which tells it apart
                // in the status bar.
                super(rootElement.getShortLabel() + "-" + HtmlOutput.class.getSimpleName(),
                        IRaptorTaskRunMode.IDE_STATUSBAR, true, true, true);
                this.connectionName = connectionName;
                this.directory = dir;
                this.parentChildrenMap = parentChildrenMap;
                setMessage(getDescriptor().getName());

                // Copies each status change of the task into its message, so the status bar shows
                // the current state.
                getDescriptor().addListener(new RaptorTaskAdapter() {
                        @Override
                        @SuppressWarnings("compatibility:-3886313450180085666")
                        public void stateChanged(RaptorTaskEvent raptorTaskEvent) {
                            String state = raptorTaskEvent.getTaskDescriptor().getStatus().value();
                            setMessage(state);
                        }
                    });
            }
            
            @Override
            public String getConnectionName() {
                return this.connectionName;
            }

            @Override
            public String getQuery() {
                // No SQL is run; all the work happens in doWork.
                return null;
            }

            @Override
            protected /* final */ Boolean doWork() throws TaskException {
                Writer htmlWriter = null;

                try {

                    // The tree page sits at the top of the export directory, next to index.html.
                    htmlWriter =
                            MigrationDBDocTask.getFileWriter(directory.getAbsolutePath() + "/" + "nodeTypes.html");

                    htmlWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + EOL);
                    htmlWriter.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\"");
                    htmlWriter.write(" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">" +
                                     EOL);
                    htmlWriter.write("<html>" + EOL);

                    // The stylesheet path is "./" because nodeTypes.html lives in the export root
                    // itself.
                    MigrationDBDocTask.writeStyleSheetTag(htmlWriter, "./");

					String nodeName = rootElement.getShortLabel();
					getEncodedURLName(nodeName);

                    htmlWriter.write("<body id=\"top_left\">" + EOL);
                    // The heading shows the root label unchanged.
                    htmlWriter.write("<h2>" + nodeName + "</h2>" + EOL);
   
                    // The whole list is built in memory as one string and written in a single
                    // call.
                    String tree = buildNodeTree( directory, rootElement, parentChildrenMap);
                    htmlWriter.write(tree);

                } catch (Exception e) {
                	Logger.severe(this.getClass(), e);
                    // The failure is logged and rethrown, and the finally block still closes the
                    // file.
                    throw new TaskException(e);
                } finally {
                    try {
                        if (null != htmlWriter) {
                            // The closing body and html tags are written in finally, so they end
                            // the file even when tree building failed partway.
                            htmlWriter.write(EOL + "</body> </html>" + EOL);
                            htmlWriter.close();
                        }
                    } catch (IOException e) {
                    	Logger.severe(this.getClass(), e);
                    }
                }

                // Reached only when no exception was thrown.
                return true;
            }
    
        	/**
        	 * Build a HTML List tree of the whole migration hierarchy
        	 * 
        	 * @param dir
        	 * @param childNode
        	 * @param parentChildrenMap
        	 * @return the HTML of the tree
             * @throws IOException 
        	 */
            private String buildNodeTree(File dir, Element childNode, Map<Element, List<Element>> parentChildrenMap) throws IOException, ExecutionException {
        		// The root gets its own folder named after its encoded label, and its details page
        		// is friendlyName/friendlyName.html inside the export directory.
        		StringBuilder sb = new StringBuilder(1024);
        		String upDir = UP_DIR;
        		String name = childNode.getShortLabel();
        		String friendlyName = MigrationDBDocTask.getEncodedURLName(name);
				File childDir = new File(dir.getAbsolutePath() + "/" + friendlyName);
				// The mkdir result is ignored, so a folder left by an earlier export is simply
				// reused.
				childDir.mkdir();
				

                sb.append("<ul name=\"Tree\">").append(EOL);
                sb.append(INDENTER.getIndent(1) + "<li>");
				// upDir is "../" here because the root's page sits one folder below the export
				// directory.
				if (buildNodeDetails( childNode, name, friendlyName, childDir, upDir)) {
					sb.append( "<a href=\"");
					// With an encoded name of P, this writes href "P/P.html" and id "P", and the
					// link opens in the ObjectDetailsFrame frame.
					sb.append( friendlyName).append("/").append(friendlyName);
					sb.append( ".html\"");
					sb.append( " target=\"ObjectDetailsFrame\"");
					sb.append( " id=\"");
					sb.append( friendlyName).append("\">");
					sb.append(name);
					sb.append("</a>");
				} else {
					// With no details page, the label is written as plain text instead of a link.
					sb.append(name);
				}
				if ( hasChildren(childNode, parentChildrenMap)) {
					// Write Childs
					sb.append("<ul>").append(EOL);

					// Children get "../../" because their pages sit two folders down, for example
					// P/C/C.html; this also gives them indent level 2.
					appendNodeChildren(sb, childNode, name, friendlyName, childDir, parentChildrenMap, upDir+upDir);
					sb.append(INDENTER.getIndent(1) + "</ul>");
				}
                sb.append("</li>").append(EOL);
				sb.append("</ul>").append(EOL);

				// Checked once more after the whole tree is built, before the string is returned.
				checkCanProceed();
				return sb.toString();
			}
        	
        	/**
        	 * Returns true only if the node's list holds at least one element other than the
        	 * DummyElement placeholder. A missing entry gives false, [Dummy] gives false, and
        	 * [Dummy, T] gives true.
        	 */
        	private boolean hasChildren(Element node, Map<Element, List<Element>> parentChildrenMap) {
        		boolean hasChildren = false;
        		if ( parentChildrenMap.get(node) != null) {
	        		for ( Element childNode: parentChildrenMap.get(node)) {
	        			if ( DummyElement.INSTANCE==childNode) {
	        				continue;
	        			} else {
	        				hasChildren = true;
	        				break;
	        			}
	        		}
        		}
				return hasChildren;
			}

			/**
        	 * Create a HTML file for each child of the supplied node element and create a TreeView node for it.
        	 * If a child node has its own children it will call itself recursively to get to the leaf nodes.
        	 * 
        	 * @param sb
        	 * @param parent
        	 * @param parentName
        	 * @param parentFriendlyName  A filesystem friendly name (URL encoded)
        	 * @param dir
        	 * @param parentChildrenMap
        	 * @param upDir
        	 * @throws IOException
        	 * @throws ExecutionException
        	 * @throws UnsupportedEncodingException
        	 */
        	private void appendNodeChildren(StringBuilder sb, Element parent, String parentName, String parentFriendlyName, File dir, Map<Element,List<Element>> parentChildrenMap, String upDir)
					throws IOException, ExecutionException, UnsupportedEncodingException {

				checkCanProceed();
				// Skips parents with no real children; buildNodeTree checks the same thing before
				// its first call.
				if ( !hasChildren(parent, parentChildrenMap)) {
					return;
				}

				// The progress bar shows the path of the parent whose children are being written.
				MigrationDBDocTask.this.setProgressbarMsg(Messages.getString("ConnectionExportTask.3") + parentFriendlyName);

				for (Element childNode: parentChildrenMap.get(parent)) {
	    			if ( DummyElement.INSTANCE==childNode) {
	    				continue;
	    			} 
	    			
					String name = childNode.getShortLabel();
					String friendlyName = MigrationDBDocTask.getEncodedURLName(name);
					// Paths add one encoded label per level: under parent path P, child C becomes
					// P/C and grandchild G becomes P/C/G, matching the folders made below.
					String path = parentFriendlyName + "/" + friendlyName;
					// The child folder is made inside the parent's folder, so the disk layout
					// mirrors the path.
					File childDir = new File(dir.getAbsolutePath() + "/" + friendlyName);
					childDir.mkdir();
					
					boolean hasLink = buildNodeDetails( childNode, name, path, childDir, upDir);
					boolean hasChildren = hasChildren( childNode, parentChildrenMap);
					// Indent depth comes from the number of "../" steps: 6 / 3 = 2 for the root's
					// children, 3 for their children, and so on.
					int indentLevel = upDir.length()/UP_DIR.length();
					String indent = INDENTER.getIndent(indentLevel);
					sb.append( indent + "<li>");
					if ( hasLink) {
						sb.append( "<a href=\"");
						// The link is relative to nodeTypes.html, for example P/C/C.html, and the
						// path doubles as the anchor id.
						sb.append( path).append("/").append(friendlyName);
						sb.append( ".html\"");
						sb.append( " target=\"ObjectDetailsFrame\"");
						sb.append( " id=\"");
						sb.append( path ).append("\">");
						sb.append( name);
						sb.append("</a>");
					} else {
						sb.append(name);
					}
					// Write Childs
					if ( hasChildren) {
						sb.append( "<ul>").append( EOL);

						// Recursion adds one UP_DIR per level, so each page's relative prefix
						// reaches back to the export root; recursion depth equals the depth of the
						// map.
						appendNodeChildren( sb, childNode, name, path, childDir, parentChildrenMap, upDir+UP_DIR);
						sb.append( indent+  "</ul>");
					}
					sb.append( "</li>").append( EOL);
				}
			}
        	
			/**
			 * Returns whether a details page was written. Models come from the ViewerAddin, or
			 * from the enclosing task's buildPlSqlModels when the addin has none; with no models
			 * at all it returns false and the caller writes plain text.
			 */
			private boolean buildNodeDetails( Element childElement, String name, String path, File childDir, String upDir) throws ExecutionException, IOException {
				checkCanProceed();
				ViewerAddin viewerAddin = (ViewerAddin)AddinManager.getAddinManager().getAddin(ViewerAddin.class);
				DBObject childNode = new DBObject(childElement);
				List<DisplayModel> models = viewerAddin.getModels(childNode);

				// A null list and an empty list both trigger the fallback.
				if(models == null || models.size() == 0) {
					// some places are not in viewer addin
					models = MigrationDBDocTask.this.buildPlSqlModels(childNode);
                }

				if ( models != null && models.size() > 0) {
					for (DisplayModel model : models) {
						// Each model is bound to the node's connection before formatting.
						model.setConnection(childNode.getConnection());
					}

					HTMLTabFormatter formatter =
						new HTMLTabFormatter(childNode, models, childNode.getDictionary(), childDir, name, upDir, includeChildReports);
					
					// The formatter writes the node's pages into childDir, using upDir to link
					// shared resources, and its result decides whether the tree entry becomes a
					// link.
					return formatter.start();
				}
				return false;
			}
	    }
    }

        /**
         * Background task that builds the element-to-children map. With includeChildNodes off it
         * returns an empty map. With it on, it starts one ElementChildrenProvider for the root,
         * each provider may start providers for its own children, and doWork waits until none are
         * left.
         */
        public static class ElementParentChildrenMapProvider extends DatabaseQueryTask<Map<Element, List<Element>>> {

        	private Element element = null;
            private String connectionName = null;
            private NavigatorManager navigatorManager = null;
            private boolean includeChildNodes = false;
            
            public ElementParentChildrenMapProvider(Element element, String connectionName, NavigatorManager navigatorMgr, boolean includeChildNodes) {
                super(element.getShortLabel() + "-" + ElementParentChildrenMapProvider.class.getSimpleName(),
                        IRaptorTaskRunMode.IDE_STATUSBAR, true, true, true);
                this.element = element;
                this.connectionName = connectionName;
                this.navigatorManager = navigatorMgr;
                this.includeChildNodes = includeChildNodes;
                // The status message starts as the descriptor name, which is the element label
                // followed by "-ElementParentChildrenMapProvider".
                setMessage(getDescriptor().getName());

                getDescriptor().addListener(new RaptorTaskAdapter() {
                        @Override
                        @SuppressWarnings("compatibility:-3886313450180085666")
                        public void stateChanged(RaptorTaskEvent raptorTaskEvent) {
                            String state = raptorTaskEvent.getTaskDescriptor().getStatus().value();
                            setMessage(state);
                        }
                    });
            }
            
            public String getConnectionName() {
                // Returns the simple class name; the real connection name is kept in
                // connectionName and handed on to each ElementChildrenProvider.
                return this.getClass().getSimpleName();
            }

            @Override
            public String getQuery() {
                return null;
            }

            @Override
            protected /* final */ Map<Element, List<Element>> doWork() throws TaskException {
                try {

                    // Checked before any navigator work starts.
                    checkCanProceed();
                    if ( includeChildNodes) {
	                    // fire off the root node and wait until all child providers are complete
	                    loadChildren(this.element);
	                    
	                    // lastSize limits logging to the moments when the number of running
	                    // providers changes.
	                    int lastSize = 0;
	                    // The wait ends correctly because each provider registers its children's
	                    // providers inside doWork, before its own finally removes it. The count
	                    // therefore cannot reach zero while any part of the tree is still pending.
	                    while (hasProviders()) {
	                    	int size = childProviders.size();
	                    	if ( lastSize != size) {
	                    		lastSize = size;
		                        Logger.info( this.getClass(), "childProviders["+size+"] parentChildrenMap[" + parentChildrenMap.size() + "]");
	                    	}
	                        // The loop yields the thread on each pass rather than sleeping.
	                        Thread.yield();
	                    }
	                    // release the cached child filters
	                    childFilters.clear();
                    }
                    
                    // Returns the Hashtable that the providers and the update listener filled, not
                    // a copy.
                    return parentChildrenMap;
                    
                } catch (Exception e) {
                	Logger.severe( this.getClass(), e);
                	throw new TaskException(e);
                 }
            }
            
            // map of all parent nodes to child nodes
            private Map<Element, List<Element>> parentChildrenMap = new Hashtable<Element, List<Element>>();

            // track running child providers so that we know when all of them are complete
            private List<Callable<?>> childProviders = new ArrayList<Callable<?>>();
            
            /**
             * Providers are added and removed from several task threads at once, so each change to
             * the list is synchronized on the list.
             */
            private void addProvider(final Callable<?> elementChildrenProvider) {
            	synchronized (this.childProviders) {
                	this.childProviders.add(elementChildrenProvider);
                    Logger.info( this.getClass(), this.childProviders.size()+" addProvider " + elementChildrenProvider);
				} 
            }
            /**
             * remove drops the first entry equal to the given provider; each provider calls it
             * once, from its finally block.
             */
            private void removeProvider(final Callable<?> elementChildrenProvider) {
                synchronized (this.childProviders) {
                    this.childProviders.remove(elementChildrenProvider);
                    Logger.info( this.getClass(), this.childProviders.size()+" removeProvider " + elementChildrenProvider);
				}
            }

            /**
             * Reads emptiness under the same lock that addProvider and removeProvider use, so it
             * never sees the list halfway through a change.
             */
            private boolean hasProviders() {
            	boolean isEmpty = true; 
            	synchronized (this.childProviders) {
            		isEmpty = this.childProviders.isEmpty();
				} 
            	return !isEmpty;
			}
            
            /**
             * getChildren with true is called first for its side effects: it caches a
             * SchemaFolder's type folders, or attaches the update listener to a Subject. Its
             * iterator is discarded here.
             */
            private void loadChildren(Element parentNode) {

            	getChildren( parentNode, true);
            	
             	// The provider is registered synchronously, before being queued on the event
             	// dispatch thread, so the wait loop counts it even before it starts.
             	final ElementChildrenProvider elementChildrenProvider = new ElementChildrenProvider( parentNode, this.connectionName, this.includeChildNodes);
            	addProvider(elementChildrenProvider);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        RaptorTaskManager.getInstance().addTask(elementChildrenProvider);
                    }
                });
			}

            /**
             * Picks children in this order: an entry already in the map, then a SchemaFolder's
             * loaded type and category folders, which are cached in the map, then a cached or new
             * ChildFilter, and finally the element's own children. The listener is attached only
             * when no entry exists, the element is not a SchemaFolder and createSubNodeProvider is
             * true.
             */
            private Iterator<Element> getChildren(Element element, boolean createSubNodeProvider) {
            	Iterator<Element> childItr = null;
            	List<Element> children = this.parentChildrenMap.get(element);
            	if ( null != children) {
            		childItr = children.iterator();
            	} else if ( element instanceof SchemaFolder) {
            		// the Schema folder does not return its type folders as children
            		children = loadSchemaChildren((SchemaFolder)element);
            		// The cached list is found when the provider later calls getChildren again for
            		// the same folder.
            		this.parentChildrenMap.put(element, children);
            		childItr = children.iterator();
            	} else 	if ( createSubNodeProvider && element instanceof Subject) {
               		// We now need to attach the listener so that we can get notified of any child element added
            		((Subject) element).attach(elementUpdateListener);
            	}
            	
            	if ( null == childItr) {
		    		ChildFilter childFilter = getChildFilter( element);
		    		if ( null != childFilter) {
	                		// A filter found for the element's class supplies its child list in
	                		// place of the element's own iterator.
	                		childItr = childFilter.getChildren();
		    		} else {
		    			childItr = element.getChildren();
		    		}
            	}
            	Logger.fine( this.getClass(), "getChildren(" + element + ", " + createSubNodeProvider+ ") returning " + childItr);
            	return childItr;
            }
            
            /**
             * The schemaFolder does not return the types from the getChildren hence we call loadSchemaChildren to create a type List. 
             * The type folders and category folders of the schema are returned as its children.
             * 
             * @param schemaFolder
             * @return the type and category folders of the schema
             */
            private List<Element> loadSchemaChildren(SchemaFolder schemaFolder) {
                List<Element> children = new ArrayList<Element>();

                try {
                    URL url = schemaFolder.getURL();
                    String connection = DBURLFormatHelper.getConnectionName(url);

                    DBSchemaInstance schemaInstance = schemaFolder.getSchemaInstance();
                    if (schemaInstance.getObjectFactory() != null) {
                        // Catalog and schema come from the instance properties first, and from the
                        // folder URL when a property is null.
                        String catalog = (String)schemaInstance.getProperty("CATALOG");
                        if (catalog == null) {
                            catalog = DBURLFormatHelper.getCatalog(url);
                        }
                        String schemaName = (String)schemaInstance.getProperty("SCHEMA");
                        if (schemaName == null) {
                            schemaName = DBURLFormatHelper.getSchema(url);
                        }

                        String protocol = schemaFolder.getURL().getProtocol();

                        // Type folders are added before category folders, and the written tree
                        // keeps that order.
                        children.addAll(loadTypeFolders(schemaInstance, connection, catalog, schemaName, protocol));

                        if (protocol != null) {
                            // listCategories returns a raw List, which is cast to List of
                            // CategoryInstance; each category becomes a CategoryFolder with a URL
                            // built from the same connection, catalog and schema.
                            for (CategoryInstance cat : (List<CategoryInstance>) (List) schemaInstance.listCategories()) {
                                URL catUrl =
                                    DBURLFormatHelper.getURL(protocol, connection, catalog, schemaName, cat.getDescriptor().getType());
                                children.add(new CategoryFolder(catUrl, cat));
                            }
                        }
                    }
                } catch (Exception e) {
                	// log and return whatever was loaded so far
                    Logger.severe(this.getClass(), "Problem loading schema children (type folders)", e);
                }

                // After an error the partial list is returned, so the schema still gets whatever
                // was loaded before the failure.
                return children;
            }

            /**
             * Builds one typed folder element per type folder of the owner, each with a URL that
             * ends in the folder's type; a null protocol gives an empty list.
             */
            protected final List<Element> loadTypeFolders(DBTypeOwnerInstance owner, String connection, String catalog,
                                                          String schemaName, String protocol) {
                List<Element> typeFolders = new ArrayList<Element>();
                if (protocol != null) {
                    for (DBFolderInstance folder : (List<DBFolderInstance>) (List) owner.listTypeFolders()) {
                        typeFolders.add(createTypeFolder(folder,
                                DBURLFormatHelper.getURL(protocol, connection, catalog, schemaName, folder.getType())));
                    }
                }
                return typeFolders;
            }

            private Element createTypeFolder(DBFolderInstance folder, URL url) {
                // The navigator element factory makes the folder element from its URL and folder
                // instance.
                return DatabaseNavigatorElementFactory.getTypeFolder(url, folder);
            }
        	
            /**
             * Fires when an attached Subject reports changes. On CHILD_ADDED it stores the added
             * objects as the item's child list, replacing any earlier entry. It and
             * ElementChildrenProvider both write the same key, so the later write wins.
             */
            private Observer elementUpdateListener = new Observer() {
        		@Override
        		public void update(final Object item, final UpdateMessage msg) {

        			final int msgID = msg.getMessageID();

        			if( UpdateMessage.CHILD_ADDED == msgID) {
            			List<Element> addObjects = msg.getAddObjects();
            			// A lone DummyElement placeholder is ignored, so it never replaces a real
            			// child list.
            			if ( addObjects.size()==1 && DummyElement.INSTANCE==addObjects.get(0)) {
            				return;
            			} 
            			parentChildrenMap.put( (Element) item, addObjects);
            		}
				
        		}
        	};

    		/**
    		 * One ChildFilter per element, created on first use and reused by later lookups; it is
    		 * emptied when the map is complete.
    		 */
    		private Map<Element, ChildFilter> childFilters = new Hashtable<Element, ChildFilter>();

        	/**
        	 * Looks up the filter factory by the element's runtime class. With no factory it
        	 * returns null, and the caller falls back to the element's own children.
        	 */
        	private ChildFilter getChildFilter(Element element) {
        		ChildFilter childFilter = this.childFilters.get (element);

            if (null == childFilter) {
                    ChildFilterFactory childFilterFactory =
                        navigatorManager.getChildFilterFactoryForType(element.getClass());
                if (null != childFilterFactory) {
                    childFilter = childFilterFactory.newChildFilter();

                    // The filter's owner is a minimal wrapper whose getData returns the element;
                    // its other tree methods return empty values.
                    TNode tnode = new TNodeWrapper(element);

                    childFilter.setOwner(tnode);

                    // Cached so that later lookups of the same element reuse this filter rather
                    // than building a new one.
                    this.childFilters.put( element, childFilter);
                }
            }
        	return childFilter;
		}
        	
            /**
             * Inner class, so each instance writes into the enclosing provider's map and provider
             * list and calls its loadChildren.
             */
            private class ElementChildrenProvider extends DatabaseQueryTask<Void> {

            	private Element element = null;
                private String connectionName = null;
                private boolean includeNodes = false;
                
                public ElementChildrenProvider(Element element, String connectionName, boolean includeChildNodes) {
                    super(element.getShortLabel() + "-" + ElementChildrenProvider.class.getSimpleName(),
                            IRaptorTaskRunMode.IDE_STATUSBAR, true, true, true);
                    this.element = element;
                    this.connectionName = connectionName;
                    this.includeNodes = includeChildNodes;
                    setMessage(getDescriptor().getName());

                    getDescriptor().addListener(new RaptorTaskAdapter() {
							@Override
							@SuppressWarnings("compatibility:-3886313450180085666")
                            public void stateChanged(RaptorTaskEvent raptorTaskEvent) {
								String state = raptorTaskEvent.getTaskDescriptor().getStatus().value();
                                setMessage(state);
                            }
                        });
                }
                
                @Override
                public String getConnectionName() {
                    return this.connectionName;
                }

                @Override
                public String getQuery() {
                    return null;
                }

    			@Override
    			protected Void doWork() throws TaskException {
                    try {
                        checkCanProceed();

    					List<Element> children = new ArrayList<Element>();
    					// false keeps this call from attaching the update listener; loadChildren
    					// has already done that for this element.
    					Iterator<Element> itr = getChildren( this.element, false);
    					if ( null != itr) {
    						while (itr.hasNext()) {
    							Element childNode = itr.next();
    							if ( DummyElement.INSTANCE==childNode) {
    				        		Logger.warn(getClass(), "Child == DummyElement.INSTANCE for " + this.element);
    								continue;
    							} else if ( !(childNode instanceof ChildObjectElement)) {
    								children.add(childNode);
    								if ( this.includeNodes) {
    									checkCanProceed();
    		                            // Registers the child's provider before this provider
    		                            // removes itself, which keeps the count in doWork above
    		                            // zero.
    		                            loadChildren(childNode);
    								}
    							} else {
    			                    // ChildObjectElement children are only logged and never reach
    			                    // the map, so they get no page.
    			                    Logger.fine(getClass(), "Skipping " + ((ChildObjectElement) childNode).getURL().toString());
    							}
    						}
    					}
    					// Leaves are stored with an empty list, which makes hasChildren report
    					// false for them.
    					parentChildrenMap.put( this.element, children);
                    } catch (Exception e) {
                    	Logger.severe( this.getClass(), e);
                    	throw new TaskException(e);
                    } finally {
                		// Runs even after a failure, so a failed provider still leaves the list
                		// and doWork's wait loop can end.
                		removeProvider(this);
                	}
                    return null;
    			}

    			
    		}
        }
        
        /**
         * Minimal TNode that only serves as the owner of a ChildFilter.
         */
        private static class TNodeWrapper implements TNode {
        	/**
        	 * The wrapped element. getData returns it and getAllowsChildren asks it; every other
        	 * member returns null, 0 or false, or does nothing.
        	 */
        	Element element;
        	 public TNodeWrapper(Element element) {
        		 this.element = element;
        	 }

        	public boolean getAllowsChildren() {
        		// Delegates to the element's own mayHaveChildren.
        		return this.element.mayHaveChildren();
        	}

        	@Override
			public Element getData() {
        		return this.element;
        	}

        	@Override
			public TreeNode getChildAt(int childIndex) {
        		return null;
        	}
        	public TreeNode getParent() {
        		return null;
        	}
        	public int getIndex(TreeNode node) {
        		return 0;
        	}

        	public Enumeration children() {
        		return null;
        	}
        	public TreeNode[] getPath() {
        		return null;
        	}
        	public boolean isLeaf() {
        		// Always false, whatever the element holds.
        		return false;
        	}
        	public boolean isRoot() {
        		return false;
        	}
        	public ChildFilter getChildFilter()
        	{
        		return null;
        	}
        	 public void setChildFilter(ChildFilter filter, boolean runNow) {
        	 }
        	 public void setChildFilter(ChildFilter filter) {
        	 }

        	public ChildFilter findChildFilter() {
        		return null;
        	}
        	public int getChildCount() {
        		// Always 0; the wrapper does not track children of its own.
        		return 0;
        	}

        	public Iterator getChildNodes() {
        		return null;
        	}
        	public Enumeration getChildTNodes() {
        		return null;
        	}

        	public Enumeration breadthFirstEnumeration() {
        		return null;
        	}

        	public Comparator getComparator() {
        		return null;
        	}
        	public void setComparator(Comparator cmp) {
        	}
        	public TNode getAncestorTNode(Class ancestorType, boolean wrt_to_shopper) {
        		return null;
        	}
        	public Element getAncestor(Class ancestorType, boolean wrt_to_shopper) {
        		return null;
        	}
        	public Element getAncestor(Class ancestorType) {
        		return null;
        	}

        	public void setBit(int mask) {
        	}
        	public void unsetBit(int mask) {
        	}
        	public boolean isSet(int mask) {
        		return false;
        	}

        	public TreeExplorer getOwner() {
        		return null;
        	}
        }

}
