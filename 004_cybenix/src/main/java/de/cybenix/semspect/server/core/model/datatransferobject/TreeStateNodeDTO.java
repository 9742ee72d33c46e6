/*
 * Models a node in a tree whose edges are expansions, each expansion pointing at a child
 * TreeStateNodeDTO. A node holds category ids, excluded category ids, object ids, filters, a
 * predecessor object and a note. The static getNodeWithId and the two stream methods recurse
 * through expansion targets, visiting a node before anything below it. Setters replace whole
 * fields and return the same instance for chaining.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.utils.collect.annotation.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class TreeStateNodeDTO implements DataTransferObject {

    private String id;
    /**
     * A new node is a NODE with empty category, exclusion and object id collections and no filters
     * until setters say otherwise.
     */
    private Type type = Type.NODE;
    @Key
    private CategoryIdsDTO categoryIds = new CategoryIdsDTO();
    @Key
    private CategoryIdsExclusionDTO excludeCategoryIds = new CategoryIdsExclusionDTO();
    @Key
    private List<String> objectIds = new ArrayList<>();
    private Set<AbstractFilterDTO> filter = new HashSet<>();
    /**
     * A HashSet, so the order of child expansions is not fixed, and the searches and streams below
     * follow that order.
     */
    private Collection<TreeStateExpansionDTO> expansions = new HashSet<>();
    private String predecessorObject;

    private String note;

    public TreeStateNodeDTO setId(final String id) {
        this.id = id;
        return this;
    }

    public TreeStateNodeDTO setType(final Type type) {
        this.type = type;
        return this;
    }


    public TreeStateNodeDTO setCategoryIds(final CategoryIdsDTO categoryIds) {
        this.categoryIds = categoryIds;
        return this;
    }

    public TreeStateNodeDTO setExcludeCategoryIds(final CategoryIdsExclusionDTO excludeCategoryIds) {
        this.excludeCategoryIds = excludeCategoryIds;
        return this;
    }

    public TreeStateNodeDTO setObjectIds(final List<String> objectIds) {
        this.objectIds = objectIds;
        return this;
    }

    public TreeStateNodeDTO setFilter(final Set<AbstractFilterDTO> filter) {
        this.filter = filter;
        return this;
    }

    public TreeStateNodeDTO setExpansions(final Collection<TreeStateExpansionDTO> expansions) {
        this.expansions = expansions;
        return this;
    }

    public TreeStateNodeDTO setPredecessorObject(final String predecessorObject) {
        this.predecessorObject = predecessorObject;
        return this;
    }

    public String getId() {
        return id;
    }

    public Type getType() {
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

    public String getNote() {
        return note;
    }

    public TreeStateNodeDTO setNote(final String note) {
        this.note = note;
        return this;
    }

    /**
     * Searches depth first from fromNode and returns the first node whose id equals id, or empty;
     * fromNode's id must be non-null. When several nodes match, the one found depends on the order
     * of the expansions.
     */
    public static Optional<TreeStateNodeDTO> getNodeWithId(TreeStateNodeDTO fromNode, String id) {
        if (fromNode.getId().equals(id)) {
            return Optional.of(fromNode);
        }
        for (TreeStateExpansionDTO expansionDTO : fromNode.expansions) {
            // Each target's subtree is searched in full before the next expansion is tried.
            var node = expansionDTO.getTarget();
            var result = getNodeWithId(node, id);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    public enum Type implements DataTransferObject {
        NODE, OBJECT
    }

    /**
     * Adds a child NODE with the given id and a single category, linked by a relation with the
     * given id and direction, with backpropagation off. Nothing checks for an existing expansion
     * with the same relation, so calling this twice adds two expansions.
     */
    public void addExpansion(String id, String relationId, String targetCategoryId, Direction direction) {
        var target = new TreeStateNodeDTO()
                .setCategoryIds(CategoryIdsDTO.createSingleton(targetCategoryId))
                .setId(id)
                .setType(Type.NODE);
        var expansion = new TreeStateExpansionDTO()
                .setTarget(target)
                .setRelation(new TreeStateExpansionDTO.RelationDTO().setId(relationId).setDirection(direction))
                .setBackpropagation(false);
        this.expansions.add(expansion);
    }


    /**
     * Yields this node first, then each child's subtree in turn; for root -> A -> B this gives
     * root, A, B.
     */
    public Stream<TreeStateNodeDTO> streamDepthFirst() {
        return Stream.concat(
                Stream.of(this),
                expansions.stream().map(TreeStateExpansionDTO::getTarget).flatMap(TreeStateNodeDTO::streamDepthFirst)
        );
    }

    /**
     * Lists expansions, not nodes: each expansion comes right before the expansions under its
     * target, and this node itself has no entry. For root -> A -> B that is the edge to A, then
     * the edge to B.
     */
    public Stream<TreeStateExpansionDTO> streamExpansionsDepthFirst() {
        return this.expansions.stream().flatMap(e -> Stream.concat(
                Stream.of(e),
                e.getTarget().streamExpansionsDepthFirst()
        ));
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TreeStateNodeDTO that = (TreeStateNodeDTO) o;
        // Expansions are compared as collections of expansion objects, and since
        // TreeStateExpansionDTO keeps Object's equality, nodes match here only if they hold the
        // same expansion instances.
        return Objects.equals(id, that.id)
                && type == that.type
                && Objects.equals(categoryIds, that.categoryIds)
                && Objects.equals(excludeCategoryIds, that.excludeCategoryIds)
                && Objects.equals(objectIds, that.objectIds)
                && Objects.equals(filter, that.filter)
                && Objects.equals(expansions, that.expansions)
                && Objects.equals(predecessorObject, that.predecessorObject);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal nodes hash alike.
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
