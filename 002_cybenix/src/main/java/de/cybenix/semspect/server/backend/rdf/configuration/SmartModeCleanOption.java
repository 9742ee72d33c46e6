/*
 * Selects what smart mode deletes before startup: nothing, the indices, the configuration, or
 * both.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

public enum SmartModeCleanOption {
    NONE,
    DATA,
    CONFIG,
    ALL
}
