/*
 * Marks whether the indices directory lies under a managed base path.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

public enum SemStoreInitializerMode {
    USER,
    MANAGED
}
