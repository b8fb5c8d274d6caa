/*
 * Builds the migration estimation spreadsheet. It picks a bundled XLS template depending on
 * whether the ApplicationBreakdown report returns any row, then fills seven named sheets of that
 * workbook from report queries that MigrationEstimationAction loads from its reports XML. It then
 * reopens the saved file, evaluates every formula cell and saves it again. One lazily created
 * instance is shared through getInstance.
 */
package oracle.dbtools.migration.estimation;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.format.SQLFormatterWrapper;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.util.Resource;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.net.URLFileSystem;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

@SuppressWarnings("nls")
public class RSTableMigrationEstimateXLS {
	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static RSTableMigrationEstimateXLS m_instance = null;

	private RSTableMigrationEstimateXLS() {

	}

	public static RSTableMigrationEstimateXLS getInstance() {
		if (m_instance == null) {
			m_instance = new RSTableMigrationEstimateXLS();
		}

		return m_instance;
	}

	public boolean handleDefaultAction(Context context) {
		return false;
	}

	/**
	 * Returns the written file, or null when the user cancels the save dialog or any step of the
	 * export throws.
	 */
	public File createEstimationPlan(Component parent, String connectionName,
			File file, Map<String, Object> binds) {
		if (file == null) {
			file = chooseXLSFile(parent);
		}
		if (file == null) {
			return file;
		}

		InputStream is = null;
		try {
			// Merges the caller's binds over a full set of defaults, so every bind name the report
			// queries may use is present, as null when not given.
			binds = getBinds(binds);

			is = getTemplateInputStream(connectionName, binds);

			HSSFWorkbook wb = new HSSFWorkbook(is);
			// Each pair maps a report name in the reports XML to a sheet name that the formatter
			// looks up in the template workbook.
			exportToXLS("TableBreakdown", connectionName, binds, file, wb,
					"SQLDevTables");
			exportToXLS("ObjectsConverted", connectionName, binds, file, wb,
					"SQLDevConvStatus");
			exportToXLS("ProcedureBreakdown", connectionName, binds, file, wb,
					"SQLDevProcedures");
			exportToXLS("ViewsBreakdown", connectionName, binds, file, wb,
					"SQLDevViews");
			exportToXLS("TriggersBreakdown", connectionName, binds, file, wb,
					"SQLDevTriggers");
			exportToXLS("ApplicationBreakdown", connectionName, binds, file,
					wb, "SQLDevApplication");
			exportToXLS("ApplicationPatternBreakdown", connectionName, binds,
					file, wb, "SQLDevPatternApplication");

			// Re-read the written file and evaluate all formula cells
			FileInputStream fis = new FileInputStream(file);
			// Formula cells in the template depend on the data sheets, so the file written by the
			// exports is reopened and each formula cell is recomputed, which stores its current
			// result in the cell.
			HSSFWorkbook wb2 = new HSSFWorkbook(fis);
			FormulaEvaluator evaluator = wb2.getCreationHelper()
					.createFormulaEvaluator();
			for (int sheetNum = 0; sheetNum < wb2.getNumberOfSheets(); sheetNum++) {
				Sheet sheet = wb2.getSheetAt(sheetNum);
				for (Row r : sheet) {
					for (Cell c : r) {
						if (c.getCellType() == Cell.CELL_TYPE_FORMULA) {
							evaluator.evaluateFormulaCell(c);
						}
					}
				}
			}

			writeWorkbook(file, wb2);
		} catch (Exception e1) {
			// Any failure in loading, exporting or evaluating ends here, and returning null tells
			// the caller there is no file to open.
			e1.printStackTrace();
			file = null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}

		return file;
	}

	/**
	 * Possible binds that could be passed in by the various estimation plans.
	 * 
	 * @param inputBinds
	 * @return
	 */
	private Map<String, Object> getBinds(
			final Map<String, Object> inputBinds) {
		// Defaults are all null except the target connection preference.
		Map<String, Object> binds = new HashMap<String, Object>();
		binds.put("IDPROJECT", null);
		binds.put("IDCAPCONNECTION", null);
		binds.put("IDCAPCATALOG", null);
		binds.put("IDCAPSCHEMA", null);
		binds.put("IDCONCONNECTION", null);
		binds.put("IDCONCATALOG", null);
		binds.put("IDCONSCHEMA", null);
		binds.put("CAPPROJECTID", null);
		binds.put("CAPCONNID", null);
		binds.put("CAPCATALOGID", null);
		binds.put("CAPSCHEMAID", null);		
		binds.put("CONPROJECTID", null);
		binds.put("CONCONNID", null);
		binds.put("CONCATALOGID", null);
		binds.put("CONSCHEMAID", null);		
		binds.put("SQLDEVPREF_TARGETCONN", "super_oracle");
		
		// Override the defaults
		for (String key : inputBinds.keySet()) {
			// Caller keys replace the defaults; from saveReport, IDPROJECT and IDCAPCONNECTION get
			// the given ids and the other thirteen id binds stay null.
			binds.put(key, inputBinds.get(key));
		}
		
		return binds;
	}
	
	private void exportToXLS(String reportName, String connectionName,
			Map<String, Object> binds, File file, HSSFWorkbook wb,
			String worksheetName) {
		SQLFormatterWrapper sfw = null;
		try {
			// The query text is looked up by report name; the name-to-SQL map is built from the
			// XML on the first call and reused after that.
			String sql = MigrationEstimationAction.getChildQuery(
					MigrationEstimationAction.getXMLDoc(), reportName);
			sfw = new SQLFormatterWrapper(connectionName, sql, binds);
			exportTable(file, sfw, worksheetName, wb, connectionName);
		} catch (FileNotFoundException e) {
		} finally {
			sfw.close();
		}
	}

	/**
	 * Returns true if there is rows for the report
	 * 
	 * @param connectionName
	 * @param binds
	 * @return
	 */
	private boolean hasResult(String reportName, String connectionName,
			Map<String, Object> binds) {
		String sql = MigrationEstimationAction.getChildQuery(MigrationEstimationAction.getXMLDoc(), reportName);
		ResultSetWrapper rsw = null;
		boolean result = false;
		ConnectionResolver connectionResolver = DBUtil.getConnectionResolver();
		// The query runs only while this connection's lock is held; if the lock is not obtained,
		// the method returns false and the database-only template is used.
		if (connectionResolver.lock(connectionName)){
			try {
				if (binds == null)
					rsw = DBUtil.getInstance(connectionName).executeQuery(sql,
						(List<Object>) null);
				else
					rsw = DBUtil.getInstance(connectionName).executeQuery(sql,
						binds);

				// Only the first row is fetched, since the caller needs to know whether any row
				// exists, not how many.
				result = (rsw.getResultSet().next()) ? true : false;
			} catch (Exception e) {
			} finally {
				if (rsw != null)
					rsw.close();
				rsw = null;
				// The unlock is in finally so the lock is released even when the query throws, and
				// such errors simply leave the result false.
				connectionResolver.unlock(connectionName);
			}
		}

		return result;
	}

	/**
	 * Returns the template associated with the breakdown.
	 * 
	 * @param connectionName
	 * @param binds
	 * @return
	 */
	private InputStream getTemplateInputStream(String connectionName,
			Map<String, Object> binds) {
		URL loc = Resource.getPath("oracle/dbtools/migration/estimation")[0];
		String filePath = null;

		// Rows in ApplicationBreakdown select the All template; otherwise the DB template is used.
		if (hasResult("ApplicationBreakdown", connectionName, binds)) {
			filePath = "DBMigrationAssessmentAll.xls";
		} else {
			filePath = "DBMigrationAssessmentDB.xls";
		}

		InputStream is = null;
		try {
			is = URLFileSystem.openInputStream(new URL(loc, filePath));
		} catch (Exception e) {
		}

		// Null when the template cannot be opened.
		return is;
	}

	/**
	 * Writes the data of the wrapper into the named sheet of the workbook and
	 * saves the workbook to the file.
	 */
	public void exportTable(File file, SQLFormatterWrapper sfw,
			String sheetName, HSSFWorkbook wb, String connName)
			throws FileNotFoundException {
		OutputStream os;
		// A new FileOutputStream truncates the target file, so the file is rewritten for every
		// sheet exported.
		os = new FileOutputStream(file);
		os = new BufferedOutputStream(os);
		OutputStreamWriter osw = new OutputStreamWriter(os);
		EstimationPlanResultFormatter formatter = new EstimationPlanResultFormatter(
				sheetName, wb);
		formatter.setDataProvider(sfw);
		formatter.setOutputStream(os);
		// The formatter is given both the buffered byte stream and a writer over that same stream.
		formatter.setOutWriter(osw);

		// Exceptions from printing are swallowed, so the remaining sheets are still exported.
		try {
			formatter.print();
			os.close();
			osw.close();
			os = null;
			osw = null;
			formatter = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the workbook and closes os.
	 * 
	 * @param file
	 * @param wb
	 */
	public void writeWorkbook(File file, HSSFWorkbook wb) {
		try {
			FileOutputStream os = new FileOutputStream(file);
			wb.write(os);
			os.close();
			os = null;
		} catch (Exception e) {
			// Wrapping the failure lets createEstimationPlan's catch turn it into a null result.
			throw new RuntimeException(e);
		}
	}

	private File chooseXLSFile(Component parent) {
		URLFileChooser chooser = new URLFileChooser();
		File f = new File(Ide.getTrueUserHomeDirectory());
		// The dialog is preset to MigrationAnalysis.xls in the user's home directory.
		File defaultFile = new File(f.getAbsolutePath() + File.separatorChar
				+ "MigrationAnalysis.xls");
		chooser.setSelectedFile(defaultFile);
		int state = chooser.showSaveDialog(parent);
		// Only a cancel result yields null; any other dialog result returns the current selection.
		if (state == JFileChooser.CANCEL_OPTION) {
			return null;
		}
		File file = chooser.getSelectedFile();
		return file;
	}

	public boolean update(IdeAction action, Context context) {
		return false;
	}
}
