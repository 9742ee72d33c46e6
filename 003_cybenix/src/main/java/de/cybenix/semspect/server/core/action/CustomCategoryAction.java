/*
 * Marks actions whose result is a custom category definition DTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;

public interface CustomCategoryAction
		extends Action<CustomCategoryDefinitionDTO> {
}
