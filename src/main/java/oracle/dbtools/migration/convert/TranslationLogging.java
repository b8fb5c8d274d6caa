/*
 * Connects the translator's logging interface to the migration log manager: each call passes on
 * the source's underlying migration object together with the level, message key and arguments.
 */
package oracle.dbtools.migration.convert;

import java.util.logging.Level;

import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.core.util.MultiLevelLogManager;
import oracle.dbtools.migration.translation.api.ITranslationLogging;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;

/**
 * Holds the translator's messages per source object until the convert commits them to the migration log.
 */
public class TranslationLogging implements ITranslationLogging {
    private MultiLevelLogManager m_logManager;

    public TranslationLogging(PersistenceManager pm, MultiLevelLogManager logManager) {
        m_logManager = logManager;
    }

    @Override
    public void log(TranslationDBObject source, Level level, String messageKey, Object... args) {
        // The source must not be null, since its migration object is read directly.
        m_logManager.logMessage(source.getOMWBObj(), level, messageKey, args);
    }
}
