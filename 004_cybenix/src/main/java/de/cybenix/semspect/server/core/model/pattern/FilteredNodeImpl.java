/*
 * Mutable filter node filled in through chained setters, each of which returns the same instance.
 * Its three filters and its optional preceding relation decide equality, hashing and printing.
 * streamDossiers yields this node's category atoms followed by the dossiers reached through its
 * targets. Every filter field starts as null and stays null until its setter is called.
 */
package de.cybenix.semspect.server.core.model.pattern;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FilteredNodeImpl extends AbstractNode implements FilteredNode {

    private Selection                 categoryFilter;
    private IdSet objectIdFilter;
    private PropertyFilter            propertyFilter;
    /**
     * Null means no incoming relation; getPrecedingRelation turns this into an empty Optional,
     * which makes isGroup true.
     */
    private Relation                  precedingRelation;

    public FilteredNodeImpl(Identifier nodeId) {
        super(nodeId);
    }

    @Override
    public Selection getCategoryFilter() {
        return categoryFilter;
    }

    @Override
    public IdSet getObjectIdFilter() {
        return objectIdFilter;
    }

    @Override
    public PropertyFilter getPropertyFilter() {
        return propertyFilter;
    }

    @Override
    public Optional<Relation> getPrecedingRelation() {
        // For example, with no setPrecedingRelation call this is Optional.empty(), so the node
        // reports itself as a group.
        return Optional.ofNullable(precedingRelation);
    }



    public FilteredNodeImpl setCategoryFilter(Selection categoryFilter) {
        this.categoryFilter = categoryFilter;
        return self();
    }

    public FilteredNodeImpl setObjectIdFilter(IdSet objectIdFilter) {
        this.objectIdFilter = objectIdFilter;
        return self();
    }

    public FilteredNodeImpl setPropertyFilter(PropertyFilter propertyFilter) {
        this.propertyFilter = propertyFilter;
        return self();
    }

    public FilteredNodeImpl setPrecedingRelation(Relation precedingRelation) {
        this.precedingRelation = precedingRelation;
        return self();
    }

    @Override
    public Object accept(PatternVisitor visitor) {
        return visitor.visitFilteredNode(this);
    }

    @Override
    public Stream<Concept> streamDossiers() {
        // categoryFilter must already be set, or the first argument throws NullPointerException.
        // Atoms from this node come before those collected recursively from its targets.
        return Stream.concat(categoryFilter.atoms(), getTargets().flatMap(TreeStatePath::streamDossiers));
    }

    /**
     * Shared by all setters, which return the node itself so that calls can be chained.
     */
    public FilteredNodeImpl self() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FilteredNodeImpl that = (FilteredNodeImpl) o;
        // Only the three filters and the preceding relation are compared. The id and the relation
        // list are ignored, so two nodes with different ids but identical filters are equal.
        return Objects.equals(categoryFilter, that.categoryFilter) && Objects.equals(objectIdFilter, that.objectIdFilter) && Objects.equals(propertyFilter, that.propertyFilter) && Objects.equals(
            precedingRelation,
            that.precedingRelation
        );
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal nodes always get equal hash codes.
        return Objects.hash(categoryFilter, objectIdFilter, propertyFilter, precedingRelation);
    }

    @Override
    public String toString() {
        // Relations print as "null" if setRelations has not been called.
        return new StringJoiner(", ", FilteredNodeImpl.class.getSimpleName() + "[", "]")
            .add("categoryFilter=" + categoryFilter)
            .add("objectIdFilter=" + objectIdFilter)
            .add("propertyFilter=" + propertyFilter)
            .add("precedingRelation=" + precedingRelation)
            .add("id=" + getId())
            .add("relations=" + relationsString())
            .toString();
    }

    /**
     * getRelations streams the relations field directly, so an unset list throws
     * NullPointerException at that point. The exception is caught here so that toString never
     * fails.
     */
    private String relationsString() {
        try {
            return String.valueOf(getRelations().collect(Collectors.toList()));
        } catch (NullPointerException e) {
            return "null";
        }
    }

    @Override
    public AbstractNode selfTyped() {
        return self();
    }
}
