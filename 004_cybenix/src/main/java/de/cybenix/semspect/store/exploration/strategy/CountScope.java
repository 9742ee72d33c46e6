package de.cybenix.semspect.store.exploration.strategy;

public enum CountScope {
    /**
     * Counts are computed for a single class only.
     */
    PER_CLASS,
    //counts are computed over the whole graph
    GLOBAL,
    //counts are computed either as global counts or only for one class
    DYNAMICALLY_DETERMINED
}
