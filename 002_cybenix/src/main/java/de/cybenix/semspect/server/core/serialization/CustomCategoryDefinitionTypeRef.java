package de.cybenix.semspect.server.core.serialization;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;

/**
 * Class which is used to transform generic
 * custom category object.
 */
class CustomCategoryDefinitionTypeRef extends TypeReference<CustomCategoryDefinitionDTO> {
}
