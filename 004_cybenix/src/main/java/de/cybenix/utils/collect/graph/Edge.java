/*
 * Directed edge between two Node2 endpoints, carrying a content value that may be null.
 */
package de.cybenix.utils.collect.graph;

import de.cybenix.utils.graph.Node2;

public interface Edge<CE, V extends Node2> {
	V getFrom();

	V getTo();

	CE getContent();
}
