/*
 * Names four smart-mode clean choices, NONE, DATA, CONFIG and ALL, with no behavior attached.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

public enum SmartModeCleanOption {
    NONE, DATA, CONFIG, ALL
}
