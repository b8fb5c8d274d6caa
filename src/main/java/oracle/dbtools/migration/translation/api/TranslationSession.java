package oracle.dbtools.migration.translation.api;

/**
 * A translator's state across the translations of one convert; opaque to the caller.
 */
public class TranslationSession {
}
