/*
 * Lists the two kinds of backend store, a Neo4j graph and RDF.
 */
package de.cybenix.semspect.server.core.model;

public enum BackendType {

   NEO4J,

   RDF,
}
