/*
 * A list of CategoryIdsDTO values; createSingleton(x) builds [[[x]]].
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import java.util.ArrayList;

public class CategoryIdsExclusionDTO extends ArrayList<CategoryIdsDTO> implements DataTransferObject {


    public static CategoryIdsExclusionDTO createSingleton(String id) {
        var dto = new CategoryIdsExclusionDTO();
        dto.add(CategoryIdsDTO.create(id));
        return dto;
    }
}
