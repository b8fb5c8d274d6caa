package oracle.dbtools.migration.translation.api.exceptions;

/**
 * Raised by a translator when it cannot translate an object.
 */
public class TranslationException extends Exception {
    private static final long serialVersionUID = 1L;

    public TranslationException(String msg) {
        super(msg);
    }

    public TranslationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
