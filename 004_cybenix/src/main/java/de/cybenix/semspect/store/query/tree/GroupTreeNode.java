/*
 * A mutable node of the query tree that holds a class type IRI, an optional CNF filter constraint,
 * an optional predecessor edge and the set of edges to its children. Equality and hashing cover
 * all four fields and recurse through the edges into the child nodes, so two separately built
 * trees with the same content are equal. copy rebuilds the whole subtree, copying constraints and
 * edges through their own copy methods.
 */
package de.cybenix.semspect.store.query.tree;

import de.cybenix.semspect.store.filter.Constraint;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class GroupTreeNode {
    private String typeIRI;

    private Constraint cnfFilters;

    private ParentToChildQueryTreeEdge predecessorEdge;

    /**
     * The getter hands out this live set, and the tree builder adds edges to it directly.
     */
    private Set<ParentToChildQueryTreeEdge> objectPropertyRestrictions;

    public GroupTreeNode(){
        objectPropertyRestrictions = new UnifiedSet<>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        GroupTreeNode that = (GroupTreeNode)o;
        // Comparing or hashing walks the whole subtree through the edges, so the cost grows with
        // tree size, and any change to a node changes its hash.
        return Objects.equals(typeIRI, that.typeIRI) && Objects.equals(cnfFilters, that.cnfFilters) && Objects.equals(predecessorEdge, that.predecessorEdge) && Objects.equals(objectPropertyRestrictions, that.objectPropertyRestrictions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(typeIRI, cnfFilters, predecessorEdge, objectPropertyRestrictions);
    }

    public String getTypeIRI() {
        return typeIRI;
    }

    public void setTypeIRI(String typeIRI) {
        this.typeIRI = typeIRI;
    }

    public Optional<Constraint> getCnfFilters() {
        return Optional.ofNullable(cnfFilters);
    }

    public void setCnfFilters(Constraint cnfFilters) {
        this.cnfFilters = cnfFilters;
    }

    public Optional<ParentToChildQueryTreeEdge> getPredecessorEdge() {
        return Optional.ofNullable(predecessorEdge);
    }

    public void setPredecessorEdge(ParentToChildQueryTreeEdge predecessorEdge) {
        this.predecessorEdge = predecessorEdge;
    }

    public Set<ParentToChildQueryTreeEdge> getObjectPropertyRestrictions() {
        return objectPropertyRestrictions;
    }

    public void setObjectPropertyRestrictions(Set<ParentToChildQueryTreeEdge> objectPropertyRestrictions) {
        this.objectPropertyRestrictions = objectPropertyRestrictions;
    }

    @Override
    public String toString() {
        // Prints the full subtree, because each edge prints its child.
        return "GroupTreeNode{" + "typeIRI='" + typeIRI + '\'' + ",\n cnfFilters=" + cnfFilters + ",\n predecessorEdge=" + predecessorEdge + ",\n objectPropertyRestrictions=" + objectPropertyRestrictions + "\n}";
    }

    public GroupTreeNode copy() {
        GroupTreeNode copy = new GroupTreeNode();
        copy.setTypeIRI(typeIRI);

        if (cnfFilters != null) {
            copy.setCnfFilters(cnfFilters.copy());
        }
        if (predecessorEdge != null) {
            // The predecessor edge is copied separately from the restriction set, so the copy
            // holds two distinct but equal edge objects; code that matches them uses equals.
            copy.setPredecessorEdge(predecessorEdge.copy());
        }

        copy.setObjectPropertyRestrictions(
                objectPropertyRestrictions.stream().map(ParentToChildQueryTreeEdge::copy).collect(Collectors.toSet())
        );

        return copy;

    }

    @Override
    public Object clone(){
        // Returns a deep copy without calling Object.clone.
        return copy();
    }
}
