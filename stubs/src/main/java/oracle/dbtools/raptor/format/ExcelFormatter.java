// Stand-in for SQL Developer's export formatters (oracle.dbtools.raptor.format): writes a query's rows (with a header row
// when asked) into a sheet of a POI workbook and writes the workbook to the output stream.
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelFormatter {
    protected HSSFWorkbook _wb;
    protected HSSFSheet _ws;
    private boolean m_header;
    private SQLFormatterWrapper m_data;
    private OutputStream m_out;

    public void isHeader(boolean header) {
        m_header = header;
    }

    public void setDataProvider(SQLFormatterWrapper data) {
        m_data = data;
    }

    public void setOutputStream(OutputStream out) {
        m_out = out;
    }

    public OutputStream getOutputStream() {
        return m_out;
    }

    public void setOutWriter(Writer writer) {
    }

    protected void createWorkBook() {
        _wb = new HSSFWorkbook();
        _ws = _wb.createSheet();
    }

    public void print() throws IOException, SQLException {
        createWorkBook();
        ResultSet rs = m_data.getResultSet();
        if (rs != null) {
            ResultSetMetaData md = rs.getMetaData();
            int row = 0;
            if (m_header) {
                HSSFRow r = _ws.createRow(row++);
                for (int i = 1; i <= md.getColumnCount(); i++)
                    r.createCell(i - 1).setCellValue(md.getColumnLabel(i));
            }
            while (rs.next()) {
                HSSFRow r = _ws.createRow(row++);
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    if (v instanceof Number)
                        r.createCell(i - 1).setCellValue(((Number) v).doubleValue());
                    else if (v != null)
                        r.createCell(i - 1).setCellValue(v.toString());
                }
            }
        }
        end();
    }

    public void end() throws IOException {
        _wb.write(m_out);
    }
}
