package oracle.dbtools.migration.translation.api;

import java.util.logging.Level;

import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;

/**
 * Where a translator reports what it could not translate; messages are keys of the migration log bundle.
 */
public interface ITranslationLogging {
    void log(TranslationDBObject source, Level level, String messageKey, Object... args);
}
