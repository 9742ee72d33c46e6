package de.cybenix.semspect.store.indices.container;

/**
 * Kind of RDF container; selects the brackets and separators used when formatting.
 */
public enum ContainerType {
    /**
     * Unordered set of members.
     */
    BAG,

    /**
     * Alternative resources for the same data.
     */
    ALT,

    /**
     * Ordered list of members.
     */
    SEQ
}
