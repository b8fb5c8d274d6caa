package oracle.dbtools.migration.translation.api;

import java.util.ArrayList;

import oracle.dbtools.migration.translation.api.components.TranslationParameter;

/**
 * The parameters of a translated program before and after translation.
 */
public interface ITranslationMetaData {
    ArrayList<TranslationParameter> getSourceParameters();

    ArrayList<TranslationParameter> getTargetParameters();
}
