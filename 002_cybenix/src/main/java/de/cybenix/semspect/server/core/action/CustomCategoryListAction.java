/*
 * Types a DTO provider that yields the custom category definitions as a ListDTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;

public interface CustomCategoryListAction extends DtoProvider<ListDTO<CustomCategoryDefinitionDTO>> {
}
