package oracle.dbtools.migration.convert;

import oracle.dbtools.migration.translation.api.IHierarchicalTranslationNameScope;

/**
 * A name scope the context hands to a translator; the translator fills it.
 */
public class HierarchicalTranslationNameScope implements IHierarchicalTranslationNameScope {
}
