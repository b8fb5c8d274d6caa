package oracle.dbtools.migration.estimation;

import java.io.IOException;

import oracle.dbtools.raptor.format.ExcelFormatter;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Class for formatting Excel output for estimation plans
 *
 * Excel formatter that writes the data into a named sheet of an existing
 * workbook.
 */
@SuppressWarnings("nls")
public class EstimationPlanResultFormatter extends ExcelFormatter {
	private String m_sheetName = null;

	public EstimationPlanResultFormatter(String sheetName, HSSFWorkbook workbook) {
		super();

		// The first row of each exported sheet carries the column headers.
		isHeader(true);
		m_sheetName = sheetName;
		_wb = workbook;
	}

	/**
	 * Fills the named sheet of the supplied workbook instead of creating a new one. If the lookup
	 * throws, _ws keeps its previous value.
	 */
	@Override
	protected void createWorkBook() {
		try {
			this._ws = _wb.getSheet(m_sheetName);
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the whole workbook, not just this sheet, and then closes the stream.
	 */
	public void end() throws IOException {
		_wb.write(getOutputStream());
		getOutputStream().close();
	}
}
