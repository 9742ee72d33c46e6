/*
 * Declares the item store that rules read and Expander fills.
 */
package de.cybenix.engine;

import java.util.Collection;
import java.util.List;

public interface ItemSet<A> {
    boolean add(A triple);
    boolean addAll(List<A> closure);
    boolean contains(A triple);

    Collection<A> getItems();
}
