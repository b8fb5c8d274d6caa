/*
 * Carries one rewritten column default from the convert to its log: schema, table and column
 * locate the changed object, and level and message are the entry to record for it. Every field
 * starts null and is set only through the setters, so readers must allow for parts left unset.
 */
package oracle.dbtools.migration.convert;

import java.util.logging.Level;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;

/**
 * One column whose default value the convert rewrote, with the level and text of its log line.
 */
public class TransformDefaultWrapper {
    private MdSchema m_schema;
    private MdTable m_table;
    private MdColumn m_column;
    private Level m_level;
    private String m_message;

    public MdSchema getSchema() {
        return m_schema;
    }

    public void setSchema(MdSchema schema) {
        m_schema = schema;
    }

    public MdTable getTable() {
        return m_table;
    }

    public void setTable(MdTable table) {
        m_table = table;
    }

    public MdColumn getColumn() {
        return m_column;
    }

    public void setColumn(MdColumn column) {
        m_column = column;
    }

    public Level getLevel() {
        return m_level;
    }

    public void setLevel(Level level) {
        m_level = level;
    }

    public String getMessage() {
        return m_message;
    }

    public void setMessage(String message) {
        m_message = message;
    }
}
