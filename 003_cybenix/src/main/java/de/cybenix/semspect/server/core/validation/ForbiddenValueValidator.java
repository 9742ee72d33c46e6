package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.exception.SemspectException;

import java.util.Optional;
import java.util.function.Function;

/**
 * Validator that ensures that a field is not present.
 *
 * @param <E>  the type of the field to validate
 * @param <EX> the type of exception thrown when the field is present
 */
public class ForbiddenValueValidator<E, EX extends SemspectException> implements Validator<E, EX> {
    private final Function<E, Object> extractor;
    private final Function<E, EX> exceptionFactory;

    public ForbiddenValueValidator(Function<E, Object> extractor, Function<E, EX> exceptionFactory) {
        this.extractor = extractor;
        this.exceptionFactory = exceptionFactory;
    }

    /**
     * Null and an empty Optional pass; any other value fails.
     */
    @Override
    public void verify(E object) {
        Object val = extractor.apply(object);
        if (val != null) {
            if (val instanceof Optional) {
                if (((Optional) val).isPresent()) {
                    throw exceptionFactory.apply(object);
                }
            }
            else {
                // Any non-null value that is not an Optional fails, including an empty string or
                // an empty collection.
                throw exceptionFactory.apply(object);
            }
        }
    }
}
