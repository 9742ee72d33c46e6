/*
 * Lists fifteen kinds of exploration component as plain constants, with no data or behaviour of
 * their own.
 */
package de.cybenix.semspect.store.exploration;

/**
 * Declaration order fixes each constant's ordinal() value, so reordering changes any ordering or
 * ordinal-based storage.
 */
public enum ExplorationComponent {
    DICTIONARY,
    TRIPLES,
    DICTIONARY_AND_TRIPLES,
    CTC_INDICES,
    PV_INDICES,
    RDF_CLASS_HIERARCHY,
    PROPERTY_HIERARCHY,
    PROPERTY_MANAGER,
    CLASS_REPRESENTATIVE_INDEX,
    SORTED_RESOURCES_INDEX,
    LANGUAGE_SENSITIVE_SORTING_INDEX,
    RDF_COLLECTION_INDEX,
    CTC_REPRESENTATIVE_INDEX,
    RDF_CLASS_LABEL_MANAGER,
    STATISTICS,
}
