/*
 * Lets long-running migration work be asked to stop through a single signalCancel call.
 */
package oracle.dbtools.migration.core;

public interface Cancelable {
	public void signalCancel();
}
