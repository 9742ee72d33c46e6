/*
 * Marker subtype of Concept; Concept.getCategory casts concepts to it.
 */
package de.cybenix.semspect.server.core.model;

public interface Category2 extends Concept {}
