/*
 * Choice between materialized results and unique representatives; no attached behavior.
 */
package de.cybenix.rdf;

public enum MaterializationMode {

    MATERIALIZED, UNIQUE_REPRESENTATIVES
}
