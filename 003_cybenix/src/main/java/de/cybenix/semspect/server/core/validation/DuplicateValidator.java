package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.util.matching.ElementMatcher;

import java.util.Collection;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Supplier;

/**
 * Validates the uniqueness of a value in a set of values.
 *
 * @param <E1> the element type of the set
 * @param <E2> the type of the value to validate
 * @param <EX> the exception that is thrown on duplicates
 */
public class DuplicateValidator<E1, E2, EX extends SemspectException> implements Validator<E2, EX> {
    /**
     * Called on every verify, so a value added since the last check counts as a duplicate.
     */
    final Supplier<Collection<E1>> source;
    final ElementMatcher<E1, E2> matcher;
    final BiFunction<E1, E2, EX> exceptionFactory;

    public DuplicateValidator(Supplier<Collection<E1>> source, ElementMatcher<E1, E2> matcher, BiFunction<E1, E2, EX> exceptionFactory) {
        this.source = source;
        this.matcher = matcher;
        this.exceptionFactory = exceptionFactory;
    }

    @Override
    public void verify(E2 object) {
        // The factory gets the existing element first and the new value second, so the message can
        // name both.
        Optional<EX> optional = matcher.findMatch(source.get(), object).map(match -> exceptionFactory.apply(match, object));
        if (optional.isPresent()) {
            // No match means the value is unique and verify returns normally.
            throw optional.get();
        }
    }
}
