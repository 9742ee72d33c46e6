/*
 * Lists the two backends the server can work with, NEO4J and RDF.
 */
package de.cybenix.semspect.server.core.model;

public enum BackendType {
	NEO4J, RDF
}
