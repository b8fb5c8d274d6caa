/*
 * Single callback through which data-move progress and cancel events are delivered.
 */
package oracle.dbtools.migration.datamove.online;

public interface DataMoveListener
{
	void raiseEvent(DataMoveEvent event);
}
