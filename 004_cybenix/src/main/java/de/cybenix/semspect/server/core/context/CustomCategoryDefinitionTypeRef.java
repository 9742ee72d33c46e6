/*
 * Gives Jackson the full generic type of a format-versioned map of custom category definition
 * lists. ServerContextImpl passes it to StoreFactory.createCodec for the custom category file
 * store.
 */
package de.cybenix.semspect.server.core.context;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DTOWithFormatVersion;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;

class CustomCategoryDefinitionTypeRef extends TypeReference<DTOWithFormatVersion<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>>> {

}
