/*
 * Node type that takes its ordering from DefinitionPriority.
 */
package de.cybenix.semspect.server.core.model;

public interface Node extends DefinitionPriority {
}
