/*
 * Carries the object being translated and its translation context to code that needs them outside
 * a translate call. Both are set once by the constructor and read back through the getters.
 */
package oracle.dbtools.migration.parser.helper;

import oracle.dbtools.migration.translation.api.ITranslationContext;
import oracle.dbtools.migration.translation.api.ITranslationLogging;
import oracle.dbtools.migration.translation.api.ITranslationManager;
import oracle.dbtools.migration.translation.api.TranslationSession;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;

/**
 * Bundles what a translator needs to produce an extra object (an emulation package) outside a translate call.
 */
public class TranslationHelper {
    private TranslationDBObject m_object;
    private ITranslationContext m_context;

    public TranslationHelper(TranslationDBObject object, ITranslationContext context, ITranslationLogging logging,
            ITranslationManager manager, TranslationSession session) {
        m_object = object;
        m_context = context;
    }

    public TranslationDBObject getObject() {
        return m_object;
    }

    public ITranslationContext getContext() {
        return m_context;
    }
}
