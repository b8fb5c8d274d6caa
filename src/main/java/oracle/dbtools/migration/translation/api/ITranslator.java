package oracle.dbtools.migration.translation.api;

import java.util.ArrayList;

import oracle.dbtools.migration.parser.helper.TranslationHelper;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;

/**
 * A platform's translator of procedural code, views, triggers and check constraints to Oracle.
 */
public interface ITranslator {
    TranslationSession startTranslationSession();

    TranslationResult translate(TranslationDBObject source, ITranslationContext context, ITranslationLogging logging,
            ITranslationManager manager, TranslationSession session) throws TranslationException;

    /**
     * The emulation package one converted schema needs, or null if it needs none.
     */
    TranslationResult getEmulationPackageForSchema(Object schemaId, TranslationDBObjectReference ref,
            ITranslationContext context, ArrayList<String> triggerTargets, TranslationHelper helper)
            throws TranslationException;

    /**
     * The emulation package a whole converted connection needs, or null if it needs none.
     */
    TranslationResult getEmulationPackageForConnection(Object connectionId, TranslationDBObjectReference ref,
            ITranslationContext context, ArrayList<String> triggerTargets, TranslationHelper helper)
            throws TranslationException;
}
