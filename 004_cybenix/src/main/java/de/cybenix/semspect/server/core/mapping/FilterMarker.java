/*
 * A marker type that extends Marker and adds no members of its own.
 */
package de.cybenix.semspect.server.core.mapping;

public interface FilterMarker extends Marker
{

}
