/*
 * Empty class with no fields or methods.
 */
package de.cybenix.semspect.server.backend.rdf.dossier.common;

public class RdfPlaceholder {
}
