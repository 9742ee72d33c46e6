/*
 * Walks the neighbour graph depth first from one definition and returns a map from each reached
 * definition to the set of its neighbours. visited holds the nodes on the current path and
 * finished holds those fully explored. The instance keeps this state and the returned map between
 * calls, so each walk needs a new instance.
 */
package de.cybenix.semspect.server.core.category;

import de.cybenix.semspect.server.core.exception.CyclicCategoryException;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

// Depth-first walk recording each definition's neighbours; fails when a cycle is found.
class CategoryTraversal {

    private final Set<CustomCategoryDefinitionDTO> visited = new HashSet<>();
    private final Set<CustomCategoryDefinitionDTO> finished = new HashSet<>();
    private final Map<CustomCategoryDefinitionDTO, Set<CustomCategoryDefinitionDTO>> graph = new HashMap<>();
    private final Function<CustomCategoryDefinitionDTO, List<CustomCategoryDefinitionDTO>> neighbours;

    CategoryTraversal(Function<CustomCategoryDefinitionDTO, List<CustomCategoryDefinitionDTO>> neighbours) {
        this.neighbours = neighbours;
    }

    Map<CustomCategoryDefinitionDTO,Set<CustomCategoryDefinitionDTO>> traverse(CustomCategoryDefinitionDTO dto) {
        visited.add(dto);
        final List<CustomCategoryDefinitionDTO> list = this.neighbours.apply(dto);
        graph.put(dto, CollectionUtils.copySet(list));

        for (CustomCategoryDefinitionDTO current : list) {
            // A neighbour still on the path closes a cycle, including a self-reference, and the
            // exception carries this node's neighbour list. With A->B, A->C, B->D and C->D, D is
            // finished after B, so C skips it without throwing.
            if (visited.contains(current))
                throw new CyclicCategoryException(list);
            if (! finished.contains(current))
                traverse(current);
        }
        visited.remove(dto);
        finished.add(dto);
        return graph;
    }

}
