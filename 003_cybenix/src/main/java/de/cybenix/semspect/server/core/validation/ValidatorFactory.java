/*
 * Supplies required and forbidden presence validators for fields of a type, each raising a
 * BadRequestException built from the given field name.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.exception.BadRequestException;
import de.cybenix.semspect.server.core.exception.SemspectException;

import java.util.function.Function;

public abstract class ValidatorFactory<T> {
    public RequiredValueValidator<T, SemspectException> required(Function<T, Object> extractor, String name) {
        // A null value or an empty Optional fails here, while forbidden fails on a non-null value
        // or a present Optional.
        return new RequiredValueValidator<>(extractor, x -> new BadRequestException(name));
    }

    public ForbiddenValueValidator<T, BadRequestException> forbidden(Function<T, Object> extractor, String name) {
        return new ForbiddenValueValidator<>(extractor, x -> new BadRequestException(name));
    }
}
