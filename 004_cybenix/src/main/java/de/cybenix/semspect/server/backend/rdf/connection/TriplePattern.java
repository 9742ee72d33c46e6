package de.cybenix.semspect.server.backend.rdf.connection;

/**
 * The variable that a filter compares and the SPARQL pattern that binds it.
 */
record TriplePattern(String variable, String pattern) {
}
