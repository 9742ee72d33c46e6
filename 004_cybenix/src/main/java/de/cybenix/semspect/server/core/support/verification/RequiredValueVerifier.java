package de.cybenix.semspect.server.core.support.verification;

import de.cybenix.semspect.server.core.error.SemspectException;

import java.util.Optional;
import java.util.function.Function;

/**
 * Generic verifier for value objects. Verifies that a certain value is provided.
 * If {@link Optional} is used, the {@link SemspectException} will only be thrown, if
 * the optional is empty.
 */
public class RequiredValueVerifier<E, EX extends SemspectException> implements Verifier<E, EX> {

    private final Function<E, Object> valueExtractor;
    private final Function<E, EX> exceptionFactory;

    public RequiredValueVerifier(Function<E, Object> valueExtractor,
                                 Function<E, EX> exceptionFactory) {
        this.valueExtractor = valueExtractor;
        this.exceptionFactory = exceptionFactory;
    }

    @Override
    public void verify(E pojo) {
        Object v = valueExtractor.apply(pojo);
        // Null fails.
        if (v == null) {
            throw exceptionFactory.apply(pojo);
        } else if (v instanceof Optional && !((Optional) v).isPresent()) {
            throw exceptionFactory.apply(pojo);
        }
    }
}
