package de.cybenix.semspect.server.core.model.selection;

import de.cybenix.utils.cast.Castable;

/**
 * Common base of all selection parts.
 */
public interface SelectionBase extends Castable {
}
