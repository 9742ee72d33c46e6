/*
 * Captures the full generic type of stored custom category data as a Jackson TypeReference, so
 * deserialization keeps its nested element types.
 */
package de.cybenix.semspect.server.core.instance;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DTOWithFormatVersion;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;

class CustomCategoryTypeRef extends TypeReference<DTOWithFormatVersion<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>>> {
}
