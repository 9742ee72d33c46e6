/*
 * Declares a class with no fields or methods.
 */
package de.cybenix.classhierarchy;

public class EmptyMarker {}
