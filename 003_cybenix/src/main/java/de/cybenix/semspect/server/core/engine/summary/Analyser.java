package de.cybenix.semspect.server.core.engine.summary;

import de.cybenix.semspect.server.core.summary.Summary;

/**
 * Reads a database once and sums up its schema: labels, relationship types and properties.
 */
public interface Analyser {

    Summary analyse();
}
