/*
 * Named TypeReference subclass capturing CustomCategoryDefinitionDTO for Jackson; BaseConverter
 * exposes one instance as CUSTOM_CATEGORY_DEFINITION_TYPE.
 */
package de.cybenix.semspect.server.core.json;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;

class CustomCategoryDefinitionTypeRef extends TypeReference<CustomCategoryDefinitionDTO> {
}
