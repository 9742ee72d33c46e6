package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.exception.SemspectException;

import java.util.Optional;
import java.util.function.Function;

/**
 * Validator that ensures that a field is present.
 *
 * @param <E>  the type of the field to validate
 * @param <EX> the type of exception thrown when the field is missing
 */
public class RequiredValueValidator<E, EX extends SemspectException> implements Validator<E, EX> {
    private final Function<E, Object> extractor;
    private final Function<E, EX> exceptionFactory;

    public RequiredValueValidator(Function<E, Object> extractor, Function<E, EX> exceptionFactory) {
        this.extractor = extractor;
        this.exceptionFactory = exceptionFactory;
    }

    /**
     * Null and an empty Optional fail; any other value passes, including an empty string.
     */
    @Override
    public void verify(E object) {
        Object val = extractor.apply(object);
        if (val == null) {
            throw exceptionFactory.apply(object);
        } else if (val instanceof Optional) {
            if (!((Optional) val).isPresent()) {
                throw exceptionFactory.apply(object);
            }
        }
    }
}
