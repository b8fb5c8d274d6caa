package oracle.dbtools.migration.estimation;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Resource;
import oracle.ide.Ide;
import oracle.ide.dialogs.MessageDialog;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.db.DBException;
import oracle.jdeveloper.db.ConnectionException;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressWarnings("nls")
public class MigrationEstimationAction extends AbstractMenuAction {

	String newConnectionName = null;
	static File _lastUrl = null;
	private static HashMap<String, String> _reportSQLs = null;

	public MigrationEstimationAction() {
		super();
	}

	@Override
	public void launch() {
		saveReport(null);
	}

	/**
	 * The temporary connection is released in finally, so it is released even when the export
	 * throws.
	 */
	public void saveReport(File file, long idProject, long idCapConn) {
		try {
			if (!createTemporaryConnection())
				return;
			Map<String, Object> binds = new HashMap<String, Object>();
			binds.put("IDPROJECT", idProject);
			binds.put("IDCAPCONNECTION", idCapConn);

			file = RSTableMigrationEstimateXLS.getInstance().createEstimationPlan(
					Ide.getMainWindow(), newConnectionName, file, binds);
		} finally {
			closeAndDeleteTemporaryConnection();
		}
	}
	
	/**
	 * Unlike the public overload, this one opens the saved file on the desktop. If that fails, the
	 * path is shown in a dialog instead.
	 */
	private void saveReport(File file) {
		try {
			if (!createTemporaryConnection())
				return;
			MigrationUtils.getConnforDBObject(this.getDBObject());
			
			file = RSTableMigrationEstimateXLS
					.getInstance().createEstimationPlan(Ide.getMainWindow(),
							newConnectionName, file, getDBObject().getDictionary());
		} finally {
			closeAndDeleteTemporaryConnection();

			// Open the estimation plan
			if (Desktop.isDesktopSupported() && file != null) {
				// Open the file from the native desktop
				Desktop desktop = Desktop.getDesktop();
				try {
					desktop.open(file);
				} catch (IOException ex) {
					MessageDialog
							.information(
									Ide.getMainWindow(),
									MigrationAddinArb
											.getString("MIGRATION_COMPLETE")
											+ '\n'
											+ file.getAbsolutePath(),
									MigrationAddinArb
											.getString("MIGRATION_COMPLETE"),
									null);
				}
			}
		}
	}

	/**
	 * Returns false after showing an error dialog, and callers then stop. newConnectionName is
	 * assigned before connecting, so cleanup can still find the private connection if connecting
	 * fails.
	 */
	private boolean createTemporaryConnection() {
		// TODO: Once the Estimation plan status script supports using a
		// repository connection, it
		// would be best to not have to create temporary connections.

		// Get the repository connection name.
		String connectionName = MigrationAddin.getRepositoryConnectionName();

		// An error message is shown and the report is stopped if an
		// exception is thrown.
		try {
			// Create a private connection with the connection name.
			this.newConnectionName = Connections.getInstance()
					.createPrivateConnection(connectionName);

			// Spawn an actual connection.
			Connections.getInstance().getConnection(newConnectionName);
			return true;
		} catch (ConnectionException e) {
			MessageDialog.error(Ide.getMainWindow(), e.getMessage(), "Migration Estimation", null);
		} catch (DBException e) {
			// Authentication and database errors are reported here.
			MessageDialog.error(Ide.getMainWindow(), e.getMessage(), "Migration Estimation", null);
		}
		return false;
	}

	private void closeAndDeleteTemporaryConnection() {
		// TODO: If not using temporary connections, convert this method
		// to actually do nothing or just remove it.
		// TODO: Need to test closing the temporary connection
		Connections.getInstance().closeConnection(this.newConnectionName);

		// TODO: Might need to handle an error better here.
		try {
			// Removal errors are ignored so this cleanup never throws out of a caller's finally
			// block.
			Connections
					.getInstance()
					.getTemporaryConnectionStore()
					.removeConnection(this.newConnectionName);
		} catch (ConnectionException e) {
		}
	}

	public void setArgs(String args) {
	}

	/**
	 * Gets and returns the query for the passed in report name.
	 * 
	 * @param doc
	 * @param rptname
	 * @return
	 */
	static String getChildQuery(Document doc, String rptname) {
		// The cache is built once, from the first document passed in; later doc arguments are not
		// read. Only the first query of each report is kept.
		if (_reportSQLs == null) {
			_reportSQLs = new HashMap<String, String>();

			Node xml = doc.getChildNodes().item(0);
			NodeList items = xml.getChildNodes();
			for (int i = 0; i < items.getLength(); i++) {
				DisplayModel dm = DisplayModel.getDisplayModel(items.item(i));
				String name = dm.getName();
				Query query = (Query) dm.getQueries().get(0);
				String dataSql = query.getSql();
				_reportSQLs.put(name, dataSql);
				if ((dm.getChildren() != null))
					populateReportSQL(dm.getChildren());
			}
		}

		// Unknown report names return null.
		String sql = _reportSQLs.get(rptname);

		return sql;
	}

	/**
	 * Populates the queries to an hash map. The key is the report name
	 * 
	 * @param dm
	 */
	private static void populateReportSQL(List<DisplayModel> dm) {
		// Only direct children are added, not their children. A report with a name already present
		// replaces the earlier SQL.
		for (DisplayModel ndm : dm) {
			String name = ndm.getName();

			Query query = (Query) ndm.getQueries().get(0);
			String dataSql = query.getSql();

			// The key is the report name and value is the query
			_reportSQLs.put(name, dataSql);
		}
	}

	/**
	 * Returns the reports document containing the reports xml. Returns null if
	 * not found.
	 * 
	 * @return
	 */
	static Document getXMLDoc() {
		// An I/O error while opening the resource yields null instead of an exception.
		Document doc = null;
		try {
			doc = getDocument();
		} catch (IOException e) {
		}
		return doc;
	}

	private static Document getDocument() throws IOException {
		// Report definitions are read as UTF-8 from EstimationReports.xml, resolved against the
		// first location on the package resource path.
		URL loc = Resource.getPath("oracle/dbtools/migration/estimation")[0];
		InputStream inputStream = URLFileSystem.openInputStream(new URL(loc, "EstimationReports.xml"));
		InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
		DOMParser xmldom = new DOMParser();
		xmldom.setPreserveWhitespace(false);

		// Parse errors are ignored here.
		try {
			xmldom.parse(reader);
		} catch (SAXException e) {
		} catch (IOException e) {
		}
		Document doc = xmldom.getDocument();
		return doc;
	}
}
