/*
 * Empty class with no fields or methods.
 */
package de.cybenix.closure.model;

public class NodeMarker {
}
