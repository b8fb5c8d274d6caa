package oracle.dbtools.metadata.createRepository;

import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;

/**
 * The repository's MIGRATION_TRANSFORMER package: Java functions registered by CREATE_REPOSITORY.sql.
 */
public final class MigrationTransformer {

    private MigrationTransformer() {
    }

    /** The default Oracle form of a source identifier (TRANSFORM_IDENTIFIER). */
    public static String transformIdentifier(String identifier) {
        // Every identifier is passed with "object" as the second argument; MigrationTest expects
        // "select" to come back as "select_".
        return DefaultTranslationContext.createValidIdentifier(identifier, "object");
    }
}
