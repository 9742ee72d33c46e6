/*
 * Declares a class with no fields, constructors or methods.
 */
package de.cybenix.semspect.server.backend.rdf;

public class EmptyRdfBackend {
}
