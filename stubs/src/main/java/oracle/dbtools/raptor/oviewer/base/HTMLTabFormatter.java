// Stand-in for SQL Developer's DB doc page writer (oracle.dbtools.raptor.oviewer.base): one HTML page of a node's viewer tabs.
package oracle.dbtools.raptor.oviewer.base;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.DBObject;

public class HTMLTabFormatter {
    private static final Pattern BIND = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)");
    private final List<DisplayModel> m_models;
    private final Map<String, Object> m_binds;
    private final File m_dir;
    private final String m_name;
    private final String m_upDir;
    private final boolean m_childReports;

    /** Writes <dir>/<encoded name>.html; each model's query runs on its connection with the binds. */
    public HTMLTabFormatter(DBObject dbObject, List<DisplayModel> models, Map<String, Object> binds, File dir, String name,
                            String upDir, boolean includeChildReports) {
        m_models = models;
        m_binds = binds;
        m_dir = dir;
        m_name = name;
        m_upDir = upDir;
        m_childReports = includeChildReports;
    }

    /** True when the page was written. */
    public boolean start() throws IOException, ExecutionException {
        try (Writer w = ConnectionExportTask.getFileWriter(new File(m_dir, ConnectionExportTask.getEncodedURLName(m_name) + ".html").getPath())) {
            w.write("<html>");
            ConnectionExportTask.writeStyleSheetTag(w, m_upDir);
            w.write("<body><h2>" + escape(m_name) + "</h2>\n");
            for (DisplayModel m : m_models) {
                write(w, m);
            }
            w.write("</body></html>\n");
        } catch (SQLException e) {
            throw new ExecutionException(e);
        }
        return true;
    }

    private void write(Writer w, DisplayModel model) throws IOException, SQLException {
        w.write("<h3>" + escape(model.getName()) + "</h3>\n");
        for (Query q : model.getQueries()) {
            List<Object> values = new ArrayList<Object>();
            Matcher m = BIND.matcher(q.getSql());
            StringBuffer sql = new StringBuffer();
            while (m.find()) {
                values.add(m_binds.get(m.group(1)));
                m.appendReplacement(sql, "?");
            }
            m.appendTail(sql);
            try (PreparedStatement ps = model.getConnection().prepareStatement(sql.toString())) {
                for (int i = 0; i < values.size(); i++) {
                    Object v = values.get(i);
                    ps.setObject(i + 1, v == null || v instanceof Number ? v : v.toString());
                }
                try (ResultSet rs = ps.executeQuery()) {
                    int n = rs.getMetaData().getColumnCount();
                    w.write("<table><tr>");
                    for (int c = 1; c <= n; c++) {
                        w.write("<th>" + escape(rs.getMetaData().getColumnLabel(c)) + "</th>");
                    }
                    w.write("</tr>\n");
                    while (rs.next()) {
                        w.write("<tr>");
                        for (int c = 1; c <= n; c++) {
                            Object v = rs.getObject(c);
                            w.write("<td>" + escape(v == null ? "" : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString()
                                : v instanceof Clob ? ((Clob) v).getSubString(1, (int) ((Clob) v).length()) : v.toString()) + "</td>");
                        }
                        w.write("</tr>\n");
                    }
                    w.write("</table>\n");
                }
            }
        }
        if (m_childReports) {
            for (DisplayModel child : model.getChildren()) {
                child.setConnection(model.getConnection());
                write(w, child);
            }
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
