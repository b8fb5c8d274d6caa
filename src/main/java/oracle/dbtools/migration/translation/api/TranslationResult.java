package oracle.dbtools.migration.translation.api;

import java.util.List;

import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;

/**
 * The outcome of one translation: the target object, any extra objects (for a package, its body first),
 * the full DDL script and the parameter metadata.
 */
public class TranslationResult {
    private TranslationDBObject m_targetObject;
    private List<TranslationDBObject> m_extraObjects;
    private String m_fullDdlScript;
    private ITranslationMetaData m_metaData;

    public TranslationResult(TranslationDBObject targetObject, List<TranslationDBObject> extraObjects,
            String fullDdlScript, ITranslationMetaData metaData) {
        m_targetObject = targetObject;
        m_extraObjects = extraObjects;
        m_fullDdlScript = fullDdlScript;
        m_metaData = metaData;
    }

    public TranslationDBObject getTargetObject() {
        return m_targetObject;
    }

    public List<TranslationDBObject> getExtraObjects() {
        return m_extraObjects;
    }

    public String getFullDdlScript() {
        return m_fullDdlScript;
    }

    public ITranslationMetaData getTranslationMetaData() {
        return m_metaData;
    }
}
