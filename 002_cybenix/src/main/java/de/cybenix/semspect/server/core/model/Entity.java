/*
 * Combines node, model element, identity and priority into one entity type.
 */
package de.cybenix.semspect.server.core.model;

public interface Entity extends Node, ModelElement, Identifiable, Prioritized {

}
