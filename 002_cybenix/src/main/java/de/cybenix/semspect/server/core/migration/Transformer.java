/*
 * Converts an input to an output and reports a minimum and maximum priority.
 */
package de.cybenix.semspect.server.core.migration;

public interface Transformer<IN, OUT> {

    long getMinPriority();

    long getMaxPriority();

    OUT apply(IN input);
}
