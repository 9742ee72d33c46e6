/*
 * Marker Concept subtype; ConceptVisitor.visitNode takes Node2 instances.
 */
package de.cybenix.semspect.server.core.model;

public interface Node2 extends Concept {}
