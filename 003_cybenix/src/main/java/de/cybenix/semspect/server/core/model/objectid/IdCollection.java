/*
 * Anything that can expose its identifiers as a set.
 */
package de.cybenix.semspect.server.core.model.objectid;

import de.cybenix.semspect.server.core.model.Identifier;

import java.util.Set;

public interface IdCollection {
	Set<Identifier> ids();
}
