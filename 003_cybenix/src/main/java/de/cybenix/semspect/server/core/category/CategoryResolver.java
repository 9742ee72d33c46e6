/*
 * Finds the custom category definitions reachable from a given one by repeatedly asking the
 * repository which categories a definition refers to. Each query builds a fresh CategoryTraversal
 * whose neighbour function is collectNeighbours, which reruns the closure over the repository's
 * current definitions. A cycle anywhere on the way makes the traversal throw
 * CyclicCategoryException. getAncestors topologically sorts the whole traversal graph, while
 * getDescendants reads only the entry for the starting definition.
 */
package de.cybenix.semspect.server.core.category;

import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.service.closure.Closure;
import de.cybenix.semspect.server.core.service.closure.Closures;
import de.cybenix.utils.graph.TopologicalSort;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Collectors;

public class CategoryResolver {

    private static final BiPredicate<Set<Identifier>, Identifier> containsTest
            = Set::contains;

    private static final Function<CustomCategoryDefinitionDTO, Identifier> toUnit =
            dto -> ModelFactory.identifierOf(dto.getId());

    /**
     * this::findStates reads repository only when the closure calls it, so building the closure
     * before the constructor assigns repository is harmless.
     */
    private final Closure<CustomCategoryDefinitionDTO, CustomCategoryDefinitionDTO> closure
            = Closures.of(containsTest, this::findStates, toUnit);

    private final CategoryDefinitionSource repository;

    public CategoryResolver(CategoryDefinitionSource repository) {
        this.repository = repository;
    }

    private Set<Identifier> findStates(CustomCategoryDefinitionDTO dto) {
        return repository.categoriesOf(dto);
    }

    public static CategoryResolver of(CategoryDefinitionSource repository) {
        return new CategoryResolver(repository);
    }

    public List<CustomCategoryDefinitionDTO> getAncestors(CustomCategoryView view) {
        return getAncestors(view.getDto());
    }

    public List<CustomCategoryDefinitionDTO> getAncestors(CustomCategoryDefinitionDTO dto) {
        // The start is dropped by equals, so the result holds only the other definitions reached,
        // in the order TopologicalSort.sort gives.
        return TopologicalSort.sort(new CategoryTraversal(this::collectNeighbours).traverse(dto))
                .stream()
                .filter(current -> ! current.equals(dto))
                .collect(Collectors.toList());
    }

    public Set<CustomCategoryDefinitionDTO> getDescendants(CustomCategoryView view) {
        return getDescendants(view.getDto());
    }

    public Set<CustomCategoryDefinitionDTO> getDescendants(CustomCategoryDefinitionDTO dto) {
        // The graph entry for dto is the set of its direct neighbours only, not the definitions
        // reached further down.
        return new CategoryTraversal(this::collectNeighbours).traverse(dto)
                .get(dto);
    }

    List<CustomCategoryDefinitionDTO> collectNeighbours(CustomCategoryDefinitionDTO dto) {
        // Reread on every call, so each traversal step sees the repository's current definitions.
        final Set<CustomCategoryDefinitionDTO> definitions = new HashSet<>(repository.allDefinitions());
        return new ArrayList(closure.collect(definitions, dto));
    }

}
