package de.cybenix.semspect.server.core.expansion;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.utils.pair.Pair2;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A hierarchy of elements that can be traversed through filters.
 *
 * @param <T> The type of the expand elements
 */
public interface Hierarchy<T> extends Module {

    /**
     * Expands all the roots from a set of elements and returns them.
     *
     * @param toExpand The elements to expand
     * @return The expanded elements
     */
    default Set<T> expandAll(Collection<T> toExpand, Filter<T> filter) {
        // Only the roots of toExpand are considered. An excluded root drops its whole subtree, and
        // a hidden root is replaced by its expanded children.
        return roots(toExpand).stream().flatMap(n -> {
            if (filter.isExcluded(n)) {
                return Stream.empty();
            }
            if (filter.isHidden(n)) {
                return expandChildren(n, filter).stream();
            }
            return Stream.of(n);
        }).collect(Collectors.toSet());
    }

    /**
     * Get all elements in the collection that have no parents in the hierarchy.
     *
     * @param elements The entities to be searched through
     * @return The roots found for the elements
     */
    default Set<T> roots(Collection<T> elements) {
        // Edges are (parent, child) pairs, so grouping by value groups them by child. The map is
        // rebuilt from every edge on each call.
        Map<T, Set<Pair2<T, T>>> pairsByChild = this.edges().collect(Collectors.groupingBy(Pair2::value, Collectors.toSet()));
        // An element counts as a root if no edge names it as a child, which includes elements that
        // are not in the hierarchy at all.
        return elements.stream().filter(e -> pairsByChild.getOrDefault(e, Set.of()).isEmpty()).collect(Collectors.toSet());
    }


    /**
     * Get all children of the specified element.
     *
     * @param element Whose children to expand
     * @return The children of the element
     * @see Hierarchy#children(Object)
     */
    default Set<T> expandChildren(T element, Filter<T> filter) {
        // Children are excluded, kept, or replaced by their own visible descendants through any
        // number of hidden levels.
        var expand = new ExpandFunction<>(this, filter);
        return children(element).stream().flatMap(expand).collect(Collectors.toSet());
    }

    /**
     * Get all descendants of the specified element (of any depth).
     *
     * @param element The element to be searched for descendants
     * @return The descendants of the element
     */
    Set<T> descendantsFiltered(T element, Filter<T> filter);

    /**
     * Get all descendants of the specified element (of any depth).
     *
     * @param element The element to be searched for descendants
     * @return The descendants of the element
     */
    Set<T> descendants(T element);

    /**
     * Gets all immediate children of the specified element.
     *
     * @param element The element to be matched upon.
     * @return The children of the element.
     * @see Hierarchy#parentsFiltered(Object, Filter)
     */
    Set<T> children(T element);

    /**
     * Get all ancestors of the specified element (of any depth).
     *
     * @param element The element to be searched for ancestors
     * @return The ancestors of the element
     */
    Set<T> ancestorsFiltered(T element, Filter<T> filter);

    /**
     * Get all ancestors of the specified element (of any depth).
     *
     * @param element The element to be searched for ancestors
     * @return The ancestors of the element
     */
    Set<T> ancestors(T element);

    /**
     * Get all immediate parents of the specified element.
     *
     * @param element The element to be matched upon.
     * @return The parent of the element.
     */
    Set<T> parentsFiltered(T element, Filter<T> filter);

    /**
     * Get all immediate parents of the specified element.
     *
     * @param element The element to be matched upon.
     * @return The parents of the element.
     * @see Hierarchy#children(Object)
     */
    Set<T> parents(T element);
    
    /**
     * Adds a child.
     *
     * @param child the child to add
     * @param parent   the parent of the child
     */
    void link(T child, T parent);

    /**
     * Removes an element from the hierarchy.
     * Links its children directly to the parents of the removed element.
     *
     * @param remove The element to remove
     */
    void removeFromHierarchy(T remove);

    /**
     * Returns all the edges of the hierarchy.
     *
     * @return All parent-child pairs in the current data
     */
    Stream<Pair2<T, T>> edges();

    /**
     * Collects the filtered children of the element together with their descendants.
     *
     * @return the descendants
     */
    static <T> Set<T> collectDescendants(Hierarchy<T> module, T element, Filter<T> filter) {
        // This recurses through descendantsFiltered of each child, so the hierarchy must be
        // acyclic; a cycle recurses without end. Duplicates reached by several paths merge in the
        // set.
        Set<T> children = module.expandChildren(element, filter);
        return Stream.concat(children.stream(), children.stream().map(c -> module.descendantsFiltered(c, filter)).flatMap(Collection::stream)).collect(Collectors.toSet());
    }

    /**
     * Collects the filtered parents of the element together with their ancestors.
     *
     * @return the ancestors
     */
    static <T> Set<T> collectAncestors(Hierarchy<T> module, T element, Filter<T> filter) {
        // Despite its name, this holds the filtered parents, not the children. Recursion through
        // ancestorsFiltered again requires an acyclic hierarchy.
        Set<T> children = module.parentsFiltered(element, filter);
        return Stream.concat(children.stream(), children.stream().map(c -> module.ancestorsFiltered(c, filter)).flatMap(Collection::stream)).collect(Collectors.toSet());
    }
}
