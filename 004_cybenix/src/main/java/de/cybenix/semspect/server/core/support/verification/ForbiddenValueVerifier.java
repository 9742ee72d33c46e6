package de.cybenix.semspect.server.core.support.verification;

import de.cybenix.semspect.server.core.error.SemspectException;

import java.util.Optional;
import java.util.function.Function;

/**
 * Generic verifier for value objects. Verifies that a certain value is not provided.
 * If {@link Optional} is used, the {@link SemspectException} will only be thrown, if
 * the optional has a value.
 */
public class ForbiddenValueVerifier<E, EX extends SemspectException> implements Verifier<E, EX> {

    private final Function<E, Object> valueExtractor;
    private final Function<E, EX> exceptionFactory;

    public ForbiddenValueVerifier(Function<E, Object> valueExtractor,
                                  Function<E, EX> exceptionFactory) {
        this.valueExtractor = valueExtractor;
        this.exceptionFactory = exceptionFactory;
    }

    @Override
    public void verify(E pojo) {
        Object v = valueExtractor.apply(pojo);
        // Null and an empty Optional pass. Any other value fails, including an empty string,
        // false, 0 or an empty collection.
        if (v != null && (!(v instanceof Optional) || ((Optional) v).isPresent())) {
            throw exceptionFactory.apply(pojo);
        }
    }
}
