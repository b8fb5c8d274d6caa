package oracle.dbtools.migration.translation.api;

/**
 * A translator's nested scope of object names and aliases, made by the context.
 */
public interface IHierarchicalTranslationNameScope {
}
