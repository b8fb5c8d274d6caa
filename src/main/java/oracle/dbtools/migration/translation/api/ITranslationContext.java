package oracle.dbtools.migration.translation.api;

import java.util.LinkedList;

import oracle.dbtools.migration.convert.ObjectNameEntity;

/**
 * What a translator asks of the migration repository during a group of translations.
 */
public interface ITranslationContext {
    /**
     * The converted names of a captured object, or null if it was not converted.
     */
    ObjectNameEntity getTransformedObjectIdentifier(String capSchemaName, String capMainObjType,
            String capMainObjName, String capObjType, String capObjName) throws Exception;

    /**
     * Takes the same five captured names, in the same order, as getTransformedObjectIdentifier;
     * unlike that method, no null result is documented here.
     */
    ObjectNameEntity getTransformedObjectIdentifierForce(String capSchemaName, String capMainObjType,
            String capMainObjName, String capObjType, String capObjName) throws Exception;

    void addInfoKeyValue(String key, String value);

    void clearInfoKey();

    void setDefaultSchema(String defaultSchema);

    /**
     * Ids of the target views in the order they must be generated, or null.
     */
    LinkedList<Long> getViewGenOrderList();
}
