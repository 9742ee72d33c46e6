package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.util.matching.ElementMatcher;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Uses a {@link ElementMatcher} to verify that a collection contains an element.
 *
 * @param <E1> the type of elements stored in the collection
 * @param <E2> the type of element tested for containment
 * @param <EX> the exception thrown when the containment test returns {@code false}
 */
public class CollectionContainsValidator<E1, E2, EX extends SemspectException> implements Validator<E2, EX> {
    /**
     * Called on every verify, so each check sees the current contents.
     */
    final Supplier<Collection<E1>> source;
    final ElementMatcher<E1, E2> matcher;
    final Function<E2, EX> exceptionFactory;

    public CollectionContainsValidator(Supplier<Collection<E1>> source, ElementMatcher<E1, E2> matcher, Function<E2, EX> exceptionFactory) {
        this.source = source;
        this.matcher = matcher;
        this.exceptionFactory = exceptionFactory;
    }

    /**
     * Passes only when the matcher finds an element for the value.
     */
    @Override
    public void verify(E2 object) {
        Optional<E1> match = matcher.findMatch(source.get(), object);
        if (!match.isPresent()) {
            // The factory receives the value that was tested, not the collection.
            throw exceptionFactory.apply(object);
        }
    }
}
