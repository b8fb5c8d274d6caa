/*
 * Wraps an exception and reuses its localized message, so the cause must not be null.
 */
package oracle.dbtools.migration.generate;

public class GenerateException extends Exception {

    public GenerateException(Exception cause) {
        super(cause.getLocalizedMessage(), cause);
    }
}
