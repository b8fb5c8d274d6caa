package oracle.dbtools.metadata.persistence;

import java.util.Iterator;

/**
 * A CloseableIterator is an iterator that allows users to close it (which may
 * free up JDBC resources)
 * 
 */
public interface CloseableIterator<T> extends Iterator<T> {

	/**
	 * Call when done, also when stopping before the end, so that any JDBC resources held can be
	 * released.
	 */
	public void close();

}
