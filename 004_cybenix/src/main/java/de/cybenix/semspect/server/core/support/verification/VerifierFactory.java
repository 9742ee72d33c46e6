/*
 * Builds required-value and forbidden-value verifiers whose failures are BadRequestExceptions with
 * a fixed message. Subclasses fix T; the class declares no abstract methods.
 */
package de.cybenix.semspect.server.core.support.verification;

import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.error.SemspectException;

import java.util.function.Function;

public abstract class VerifierFactory<T> {

    public RequiredValueVerifier<T, SemspectException> required(Function<T, Object> valueExtractor,
                                                                String message) {
        // The message is captured when the verifier is built and the checked object is ignored, so
        // every failure from this verifier has the same text.
        Function<T, SemspectException> exceptionFactory = pojo -> new BadRequestException(message);
        return new RequiredValueVerifier<>(valueExtractor, exceptionFactory);
    }

    public ForbiddenValueVerifier<T, BadRequestException> forbidden(Function<T, Object> valueExtractor,
                                                                    String message) {
        Function<T, BadRequestException> exceptionFactory = (pojo) -> {
            return new BadRequestException(message);
        };
        // The returned verifier throws when the extracted value is non-null and not an empty
        // Optional.
        return new ForbiddenValueVerifier(valueExtractor, exceptionFactory);
    }

}
