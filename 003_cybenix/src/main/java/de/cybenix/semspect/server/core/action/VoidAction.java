/*
 * Marker type with no members, used by actions such as ResetContextAction that return the empty
 * DTO.
 */
package de.cybenix.semspect.server.core.action;

public interface VoidAction extends ActionMarker
{
}
