/*
 * Lists three sequence modes: index iteration, sorting on the fly, or dynamic choice.
 */
package de.cybenix.semspect.store.exploration.sortedindex;

public enum SequenceMode {
    INDEX_ITERATION, SORTING_ON_THE_FLY, DYNAMICALLY_DETERMINED
}
