/*
 * Empty package-private class declaring no members.
 */
package de.cybenix.utils.graph;

@SuppressWarnings("ClassMayBeInterface")
class Marker {
}
