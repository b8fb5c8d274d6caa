package oracle.dbtools.migration.translation.api;

/**
 * Lets a translator have an object it depends on translated first.
 */
public interface ITranslationManager {
    boolean isTranslated(Object source);

    boolean isTranslating(Object source);

    void translate(Object source);
}
