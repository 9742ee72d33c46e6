package de.cybenix.utils.collect.graph;

/**
 * Equality is left to implementations; EdgeImpl compares endpoints only.
 */
public interface Edge<CE, V extends Node2> {
	V getFrom();

	V getTo();

	CE getContent();
}
