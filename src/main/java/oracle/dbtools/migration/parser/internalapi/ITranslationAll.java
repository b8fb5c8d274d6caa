package oracle.dbtools.migration.parser.internalapi;

import oracle.dbtools.migration.translation.api.exceptions.TranslationException;

/**
 * A translator of free SQL text of its dialect to Oracle.
 */
public interface ITranslationAll {
    String translate(String source) throws TranslationException;

    TranslateResultWithASTs translateAndGetASTS(String source) throws TranslationException;
}
