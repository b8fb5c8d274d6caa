package oracle.dbtools.migration.translation.api.exceptions;

/**
 * The translation context cannot find the object a reference names.
 */
public class TranslationObjectNotFoundException extends TranslationException {
    private static final long serialVersionUID = 1L;

    public TranslationObjectNotFoundException() {
        super("Translation object not found");
    }
}
