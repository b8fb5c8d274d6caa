package oracle.dbtools.migration.translation.api.objects;

/**
 * A database as the translator sees it.
 */
public class TranslationDatabase {
}
