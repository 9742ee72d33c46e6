package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CategoryForestDTO;

/**
 * @see CategoryForestActionImpl
 */
public interface CategoryForestAction extends Action<CategoryForestDTO> {
}
