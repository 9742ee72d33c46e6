/*
 * Stores constraints in a LabelCache and reads them for the scope fixed at construction.
 * withConstraintScope returns a new instance over the same cache, so constraints added through one
 * are visible through all.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.Labeled;
import de.cybenix.semspect.server.core.model.label.Element2;
import de.cybenix.semspect.server.core.support.LabelCache;
import de.cybenix.utils.pair.Triple;

import java.util.List;
import java.util.Set;

public class ScopedConstraintsImpl<T extends Labeled> implements ScopedConstraints<T> {

    private final LabelCache<T> store;

    private final Keyword scope;

    ScopedConstraintsImpl(LabelCache<T> store, Keyword scope) {
        this.store = store;
        this.scope = scope;
    }

    public static <T extends Labeled> ScopedConstraintsImpl<T> create(LocalizedMessages labels) {
        // Each created instance starts with a fresh cache and the EMPTY scope.
        return new ScopedConstraintsImpl<T>(new LabelCache<>(labels), Keyword.EMPTY);
    }

    @Override
    public Set<String> constraintLabels(T t) {
        return this.store.fetchLabels(t, this.scope);
    }

    @Override
    public void addConstraint(T first, Element2 second, Keyword scope, Set<String> labels) {
        // The stored scope is the argument, not this instance's scope, which only affects reads.
        this.store.storeLabels(first, second, scope, labels);
    }

    @Override
    public void removeConstraints(T t) {
        this.store.removeLabels(t);
    }

    @Override
    public ScopedConstraints<T> withConstraintScope(Keyword scope) {
        return new ScopedConstraintsImpl<>(this.store, scope);
    }

    @Override
    public List<Triple<Element2, Keyword, ? extends Set<String>>> rules(T element) {
        return this.store.listLabelCommands(element);
    }
}
