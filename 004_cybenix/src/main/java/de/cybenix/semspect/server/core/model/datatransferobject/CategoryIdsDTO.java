/*
 * A list of id lists, with factories that build the common shapes from plain strings.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CategoryIdsDTO extends ArrayList<List<String>> implements DataTransferObject {

    public static CategoryIdsDTO createSingleton(String id) {
        var dto = new CategoryIdsDTO();
        dto.add(Collections.singletonList(id));
        return dto;
    }

    /**
     * create("a", "b") yields [[a], [b]]; each inner list is an immutable singleton.
     */
    public static CategoryIdsDTO create(String... ids) {
        var dto = new CategoryIdsDTO();
        for (var id: ids){
            dto.add(Collections.singletonList(id));
        }
        return dto;
    }

    public static CategoryIdsDTO create(String[][] ids) {
        var dto = new CategoryIdsDTO();
        for (var id: ids){
            // Arrays.asList is fixed-size and backed by the given row, so writes to the array show
            // up in the DTO: {{a, b}} yields [[a, b]].
            dto.add(Arrays.asList(id));
        }
        return dto;
    }

}
