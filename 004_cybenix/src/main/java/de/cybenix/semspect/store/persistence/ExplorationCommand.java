/*
 * Lists the exploration commands as plain constants: query and lookup requests, a cache reset,
 * three custom-category edits and IDLE; they carry no data or behaviour.
 */
package de.cybenix.semspect.store.persistence;

public enum ExplorationCommand {
    CENTER_QUERY,
    CENTER_WITH_PREDECESSOR,
    REACHABLE_CATEGORIES,
    REACHABLE_CATEGORIES_WITHOUT_PREDICATES,
    REACHABLE_CATEGORIES_WITHOUT_COUNT,
    HISTOGRAMS,
    HISTOGRAM_HIGHLIGHTING_MAPS,
    STICKY_DETAILS,
    RELATION_TABLE,
    REACHABLE_CATEGORIES_REACHABILITY_ONLY,
    CACHE_RESET,

    ADD_CUSTOM_CATEGORY,
    EDIT_CUSTOM_CATEGORY,
    REMOVE_CUSTOM_CATEGORY,

    IDLE
}
