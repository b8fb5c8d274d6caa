package oracle.dbtools.migration.capture;

import java.sql.Connection;

/**
 * A Capturer that works against a live database; OnlineCaptureWorker runs the queries from
 * getCaptureQueries on getSourceConnection.
 */
public interface OnlineCapturer extends Capturer
{
	/**
   *  Returns the source Connection that is used by this Capturer.
   *  
   * @return The Connection that queries should be executed against.
   */
  Connection getSourceConnection();

	/**
   *  Returns the CaptureQueries object that supplies the queries used
   *  for each object type.
   *  
   * @return The CaptureQueries instance associated with this Capturer.
   */
  CaptureQueries getCaptureQueries();
  
}
