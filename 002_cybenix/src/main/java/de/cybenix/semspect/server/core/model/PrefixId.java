/*
 * Marker subtype of Category2 for the prefix part of composite ids.
 */
package de.cybenix.semspect.server.core.model;

public interface PrefixId extends  Category2{
}
