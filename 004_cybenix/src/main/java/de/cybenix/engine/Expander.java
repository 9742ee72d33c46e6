/*
 * Adds one item to the store and, only if it is new, applies every rule to the store and that item
 * and returns all derived items as one list. A repeated item yields an empty list, which lets
 * FixpointRunner stop.
 */
package de.cybenix.engine;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

public class Expander<C extends ItemSet<A>, A> {

    protected final Collection<? extends Rule<C, A>> rules;
    protected final C store;

    public Expander(Collection<? extends Rule<C, A>> rules, C store) {
        this.rules = rules;
        this.store = store;
    }

    public Collection<A> expand(A item) {
        if (store.add(item)) {
            return rules.stream()
                    .flatMap(r -> r.apply(store, item))
                    .collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }
}
