/*
 * Adds a fact to the store. Only if the fact is new does it run every rule on the store and that
 * fact, collecting all derived facts into one list. Rules see the store with the fact already
 * added.
 */
package de.cybenix.inference;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

public class RuleApplier<C extends FactStore<A>, A> {

    protected final Collection<? extends RuleFunction<C, A>> rules;
    protected final C facts;

    public RuleApplier(final Collection<? extends RuleFunction<C, A>> rules, final C facts) {
        this.rules = rules;
        this.facts = facts;
    }

    public Collection<A> expand(A fact) {
        if (facts.add(fact)) {
            return rules
                .stream()
                .flatMap(rule -> rule.apply(facts, fact))
                .collect(Collectors.toList());
        } else {
            // fact is already known
            return Collections.emptyList();
        }
    }
}
