/*
 * Marks which side, left or right, a header column belongs to.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

public enum HeaderSide
{
	LEFT,
	RIGHT
}
