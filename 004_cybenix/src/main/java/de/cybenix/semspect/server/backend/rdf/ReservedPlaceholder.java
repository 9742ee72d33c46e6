/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package de.cybenix.semspect.server.backend.rdf;

public class ReservedPlaceholder {
}
