package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;

/**
 * @see CustomCategoryListActionImpl
 */
public interface CustomCategoryListAction extends Action<ListDTO<CustomCategoryDefinitionDTO>> {
}
