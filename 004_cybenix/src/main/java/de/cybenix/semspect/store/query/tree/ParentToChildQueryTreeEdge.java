/*
 * One edge of the query tree, from a parent group node to its child subtree. It records the
 * property IRI and the direction seen from the parent, plus an optional annotation constraint on
 * the connecting statements and an optional predecessor-count filter. Equality and hashing are by
 * value across all five fields, the child subtree included. copy deep-copies the child and both
 * filters.
 */
package de.cybenix.semspect.store.query.tree;

import de.cybenix.semspect.store.filter.Constraint;
import de.cybenix.semspect.store.query.ConjunctivePredecessorCountFilter;
import de.cybenix.semspect.store.exploration.traversal.Direction;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

public class ParentToChildQueryTreeEdge {
    /**
     * This edge owns the child's subtree, and copy duplicates it.
     */
    private GroupTreeNode child;
    private String propertyIRI;
    /**
     * OUT: the parent is the subject. IN: the child is the subject. BIDIRECTIONAL is set for
     * complement edges, and the parent is then treated as the subject.
     */
    private Direction connectionFromParentToChild;

    @Nullable
    private Constraint annotationFilters;

    @Nullable
    private ConjunctivePredecessorCountFilter conjunctivePredecessorCountFilters;

    public ParentToChildQueryTreeEdge(GroupTreeNode child,
                                      String propertyIRI, Direction connectionFromParentToChild,
                                      @Nullable Constraint annotationFilters,
                                      @Nullable ConjunctivePredecessorCountFilter conjunctivePredecessorCountFilters) {
        this.child = child;
        this.propertyIRI = propertyIRI;
        this.connectionFromParentToChild = connectionFromParentToChild;
        this.annotationFilters = annotationFilters;
        this.conjunctivePredecessorCountFilters = conjunctivePredecessorCountFilters;
    }

    /**
     * Leaves every field null; the tree builder fills them in through the setters.
     */
    public ParentToChildQueryTreeEdge(){
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ParentToChildQueryTreeEdge that = (ParentToChildQueryTreeEdge)o;
        // The child comparison recurses into the whole subtree; the direction is an enum, so == is
        // enough.
        return Objects.equals(child, that.child)
                && Objects.equals(propertyIRI, that.propertyIRI)
                && connectionFromParentToChild == that.connectionFromParentToChild
                && Objects.equals(annotationFilters, that.annotationFilters)
                && Objects.equals(conjunctivePredecessorCountFilters, that.conjunctivePredecessorCountFilters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(child, propertyIRI, connectionFromParentToChild, annotationFilters,
                conjunctivePredecessorCountFilters);
    }

    public GroupTreeNode getChild() {
        return child;
    }

    public void setChild(GroupTreeNode child) {
        this.child = child;
    }

    public String getPropertyIRI() {
        return propertyIRI;
    }

    public void setPropertyIRI(String propertyIRI) {
        this.propertyIRI = propertyIRI;
    }

    public Direction getConnection() {
        // Returns the direction as seen from the parent.
        return connectionFromParentToChild;
    }

    public void setConnection(Direction connectionFromParentToChild) {
        this.connectionFromParentToChild = connectionFromParentToChild;
    }

    public Optional<Constraint> getAnnotationFilters() {
        return Optional.ofNullable(annotationFilters);
    }

    public void setAnnotationFilters(@Nullable Constraint annotationFilters) {
        this.annotationFilters = annotationFilters;
    }

    public Optional<ConjunctivePredecessorCountFilter> getConjunctivePredecessorCountFilters() {
        return Optional.ofNullable(conjunctivePredecessorCountFilters);
    }

    public void setConjunctivePredecessorCountFilters(@Nullable ConjunctivePredecessorCountFilter conjunctivePredecessorCountFilters) {
        this.conjunctivePredecessorCountFilters = conjunctivePredecessorCountFilters;
    }

    @Override
    public String toString() {
        return "ParentToChildQueryTreeEdge{" + "\n child=" + child + ",\n propertyIRI='" + propertyIRI + '\'' + ",\n connectionFromParentToChild=" + connectionFromParentToChild + ",\n annotationFilters=" + annotationFilters + ",\n conjunctivePredecessorCountFilters=" + conjunctivePredecessorCountFilters + "\n}";
    }

    public ParentToChildQueryTreeEdge copy() {

        ParentToChildQueryTreeEdge copy = new ParentToChildQueryTreeEdge();
        copy.setPropertyIRI(propertyIRI);
        // The child must be set before copying; its whole subtree is duplicated.
        copy.setChild(child.copy());

        if (annotationFilters != null) {
            copy.setAnnotationFilters(annotationFilters.copy());
        }

        if (conjunctivePredecessorCountFilters != null) {
            copy.setConjunctivePredecessorCountFilters(conjunctivePredecessorCountFilters.copy());
        }

        // The direction is an enum constant and is shared, not copied.
        copy.setConnection(connectionFromParentToChild);
        return copy;
    }

    @Override
    public Object clone(){
        // Returns a deep copy without calling Object.clone.
        return copy();
    }

}
