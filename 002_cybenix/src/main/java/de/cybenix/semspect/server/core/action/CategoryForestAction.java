/*
 * A DTO provider type whose result is a CategoryForestDTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CategoryForestDTO;

public interface CategoryForestAction extends DtoProvider<CategoryForestDTO> {
}
