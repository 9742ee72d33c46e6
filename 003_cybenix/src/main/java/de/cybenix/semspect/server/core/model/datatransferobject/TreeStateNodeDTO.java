/*
 * Models one node of a tree-shaped state, where each node lists expansions and each expansion's
 * target is again a TreeStateNodeDTO. A new node starts as type NODE with empty category,
 * exclusion, object-id, filter and expansion containers; setters replace them and return the node
 * for chaining. addExpansion grows the tree one child at a time, getNodeWithId searches it by id,
 * and the two stream methods walk it depth-first, yielding nodes or expansions. equals and
 * hashCode compare every field, including the expansion collection.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.utils.transform.annotation.Transformable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class TreeStateNodeDTO implements DataTransferObject {
    /**
     * No default; getNodeWithId calls equals on it, so every node that search visits needs a
     * non-null id.
     */
    private String id;

    private TreeStateNodeDTO$Type type = TreeStateNodeDTO$Type.NODE;

    @Transformable
    private CategoryIdsDTO categoryIds = new CategoryIdsDTO();
    @Transformable
    private CategoryIdsExclusionDTO excludeCategoryIds = new CategoryIdsExclusionDTO();

    @Transformable
    private List<String> objectIds = new ArrayList<>();

    private Set<AbstractFilterDTO> filter = new HashSet<>();

    /**
     * A HashSet by default, so sibling order during traversal follows the set's iteration order,
     * not the order of addExpansion calls.
     */
    private Collection<TreeStateExpansionDTO> expansions = new HashSet<>();

    private String predecessorObject;

    /* Setters: */

    public TreeStateNodeDTO setId(String id) {
        this.id = id;
        return this;
    }

    public TreeStateNodeDTO setType(TreeStateNodeDTO$Type type) {
        this.type = type;
        return this;
    }

    public TreeStateNodeDTO setCategoryIds(CategoryIdsDTO categoryIds) {
        this.categoryIds = categoryIds;
        return this;
    }

    public TreeStateNodeDTO setExcludeCategoryIds(CategoryIdsExclusionDTO excludeCategoryIds) {
        this.excludeCategoryIds = excludeCategoryIds;
        return this;
    }

    public TreeStateNodeDTO setObjectIds(List<String> objectIds) {
        this.objectIds = objectIds;
        return this;
    }

    public TreeStateNodeDTO setFilter(Set<AbstractFilterDTO> filter) {
        this.filter = filter;
        return this;
    }

    public TreeStateNodeDTO setExpansions(Collection<TreeStateExpansionDTO> expansions) {
        this.expansions = expansions;
        return this;
    }

    public TreeStateNodeDTO setPredecessorObject(String predecessorObject) {
        this.predecessorObject = predecessorObject;
        return this;
    }

    /* Getters: */

    public String getId() {
        return id;
    }

    public TreeStateNodeDTO$Type getType() {
        return type;
    }

    public CategoryIdsDTO getCategoryIds() {
        return categoryIds;
    }

    public CategoryIdsExclusionDTO getExcludeCategoryIds() {
        return excludeCategoryIds;
    }

    public List<String> getObjectIds() {
        return objectIds;
    }

    public Set<AbstractFilterDTO> getFilter() {
        return filter;
    }

    public Collection<TreeStateExpansionDTO> getExpansions() {
        return expansions;
    }

    public String getPredecessorObject() {
        return predecessorObject;
    }

    public static Optional<TreeStateNodeDTO> getNodeWithId(TreeStateNodeDTO dto, String id) {
        // Checks the given node before its children, so a matching root wins; a null id argument
        // never matches because String.equals(null) is false.
        if (dto.getId().equals(id)) {
            return Optional.of(dto);
        } else {
            // Searches each child subtree fully before the next and returns the first hit;
            // recursion depth equals tree depth, and the structure must have no cycles or the
            // search would not end.
            for (TreeStateExpansionDTO expansion : dto.expansions) {
                Optional<TreeStateNodeDTO> nodeWithId = getNodeWithId(expansion.getTarget(), id);
                if (nodeWithId.isPresent()) {
                    return nodeWithId;
                }
            }
            return Optional.empty();
        }
    }

    public void addExpansion(String targetId, String relationId, String categoryId, Direction direction) {
        // The new child carries only the given id and a single category from
        // CategoryIdsDTO.createSingleton; its other fields keep their defaults.
        TreeStateNodeDTO targetNode = new TreeStateNodeDTO()
                .setCategoryIds(CategoryIdsDTO.createSingleton(categoryId))
                .setId(targetId)
                .setType(TreeStateNodeDTO$Type.NODE);
        // Links the child through a relation with the given id and direction, with backpropagation
        // set to false.
        TreeStateExpansionDTO expansion = new TreeStateExpansionDTO()
                .setTarget(targetNode)
                .setRelation(
                        new TreeStateExpansionDTO$RelationDTO()
                                .setId(relationId)
                                .setDirection(direction)
                )
                .setBackpropagation(false);
        // Adds to the current expansions collection, which must accept add if setExpansions
        // replaced it.
        expansions.add(expansion);
    }

    /* Traversal: */
    public Stream<TreeStateNodeDTO> streamDepthFirst() {
        // Pre-order walk: this node first, then each child's full subtree; for A expanding to B
        // and B to C it yields A, B, C.
        return Stream.concat(
                Stream.of(this),
                this.expansions.stream()
                        .map(TreeStateExpansionDTO::getTarget)
                        .flatMap(TreeStateNodeDTO::streamDepthFirst)
        );
    }

    public Stream<TreeStateExpansionDTO> streamExpansionsDepthFirst() {
        // Yields each expansion followed by all expansions below its target, and never the root
        // node itself; for A to B to C it yields A-B, then B-C.
        return this.expansions.stream()
                .flatMap(expansion -> Stream.concat(
                        Stream.of(expansion),
                        expansion.getTarget().streamExpansionsDepthFirst()
                ));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TreeStateNodeDTO that = (TreeStateNodeDTO) o;
        // Collections compare with their own equals: the default sets ignore order, while
        // objectIds as a list does not.
        return Objects.equals(id, that.id) &&
                type == that.type &&
                Objects.equals(categoryIds, that.categoryIds) &&
                Objects.equals(excludeCategoryIds, that.excludeCategoryIds) &&
                Objects.equals(objectIds, that.objectIds) &&
                Objects.equals(filter, that.filter) &&
                Objects.equals(expansions, that.expansions) &&
                Objects.equals(predecessorObject, that.predecessorObject);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type, categoryIds, excludeCategoryIds, objectIds, filter, expansions, predecessorObject);
    }

    @Override
    public String toString() {
        return "TreeStateNodeDTO{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", categoryIds=" + categoryIds +
                ", excludeCategoryIds=" + excludeCategoryIds +
                ", objectIds=" + objectIds +
                ", filter=" + filter +
                ", expansions=" + expansions +
                ", predecessorObject='" + predecessorObject + '\'' +
                '}';
    }
}
