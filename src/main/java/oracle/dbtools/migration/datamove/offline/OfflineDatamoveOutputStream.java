/*
 * Writes offline data-move output line by line, marking table and database boundaries and the end
 * of output.
 */
package oracle.dbtools.migration.datamove.offline;

public interface OfflineDatamoveOutputStream {
	abstract void println(String s);
	abstract void startTable(String tablename);
	abstract void endTable();
	abstract void startDatabase();
	abstract void endDatabase();
	abstract void finished();
}
