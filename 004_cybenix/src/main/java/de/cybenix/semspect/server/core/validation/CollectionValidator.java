/*
 * Applies a per-item check to every element of a collection and runs the resulting checks together
 * in a VerifierChain with FailureMode.COLLECT_EXCEPTIONS. The collection comes from a supplier
 * that is read when verify runs, not at construction.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.support.verification.FailureMode;
import de.cybenix.semspect.server.core.support.verification.VerifierChain;

import java.util.Collection;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class CollectionValidator<T> implements Check {
    /**
     * Called once per verify call, so the collection is resolved late.
     */
    private final Supplier<Collection<T>> items;
    private final Function<T, Check> itemValidator;

    public CollectionValidator(Supplier<Collection<T>> items, Function<T, Check> itemValidator) {
        this.items = items;
        this.itemValidator = itemValidator;
    }

    @Override
    public void verify() {
        new VerifierChain(items.get()
                .stream()
                .map(itemValidator)
                .collect(Collectors.toList()),
                FailureMode.COLLECT_EXCEPTIONS)
                .verify();
    }
}
