package de.cybenix.semspect.server.core.storage.layered.category;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/**
 * Sorts a forest in place: the roots, then the children of every node, all the way down.
 */
public class TreeSorter {

    /**
     * @param forest   The list of roots; sorted in place.
     * @param children Gives the list of children of a node, sorted in place; null counts as no
     *                 children.
     * @param order    The order of siblings.
     */
    public static <T> void sort(List<T> forest, Function<T, List<T>> children, Comparator<? super T> order) {
        forest.sort(order);
        for (T node : forest) {
            List<T> nodeChildren = children.apply(node);
            if (nodeChildren != null) {
                sort(nodeChildren, children, order);
            }
        }
    }
}
