package oracle.dbtools.migration.convert;

import java.util.Arrays;
import java.util.List;

/**
 * The kinds of code objects a platform's translator handles: CONSTRAINTS, VIEWS, STORED_PROGRAMS, TRIGGERS.
 */
public class ObjectTranslationList {
    private List<String> m_supportedObjects;

    public ObjectTranslationList(String... supportedObjects) {
        m_supportedObjects = Arrays.asList(supportedObjects);
    }

    public List<String> getSupportedObjects() {
        return m_supportedObjects;
    }
}
