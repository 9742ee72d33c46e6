/*
 * Fact storage for Closure and RuleApplier. The boolean from add reports whether a fact is new.
 */
package de.cybenix.inference;

import java.util.Collection;
import java.util.List;

public interface FactStore<A> {
    boolean add(A fact);

    boolean addAll(List<A> fact);

    boolean contains(A fact);

    Collection<A> getFacts();
}
