/*
 * Holds the translated target text given at construction; nothing changes it afterwards.
 */
package oracle.dbtools.migration.parser.internalapi;

/**
 * The result of translating SQL text.
 */
public class TranslateResultWithASTs {
    private String m_targetString;

    public TranslateResultWithASTs(String targetString) {
        m_targetString = targetString;
    }

    public String getTargetString() {
        return m_targetString;
    }
}
