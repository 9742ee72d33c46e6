/*
 * Turns arbitrary throwables into the server's SemspectException types by building one
 * ConditionalChain of type-tested branches and resolving each incoming throwable against it.
 * create assembles the chain, and the private helpers supply the per-type conversions. License
 * errors are rebuilt from the innermost cause message. BadRequestCauseException and initializer
 * errors are unwrapped to a SemspectException cause when there is one. Three lookup-style errors
 * become BadRequestException, and unmatched throwables are logged and wrapped as
 * InternalServerException.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.exception.BadRequestCauseException;
import de.cybenix.semspect.server.core.exception.BadRequestException;
import de.cybenix.semspect.server.core.exception.DatabaseElementNotFoundException;
import de.cybenix.semspect.server.core.exception.InternalServerException;
import de.cybenix.semspect.server.core.exception.LicenseExpiredException;
import de.cybenix.semspect.server.core.exception.LicenseIncompatibleException;
import de.cybenix.semspect.server.core.exception.LicenseInvalidException;
import de.cybenix.semspect.server.core.exception.NoSuchElementRuntimeException;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.exception.UnknownOrderByException;
import de.cybenix.utils.conditional.ChainableFunction;
import de.cybenix.utils.conditional.ConditionalChain;
import de.cybenix.utils.conditional.ConditionalChainBuilder;
import de.cybenix.utils.predicate.Predicates;

import java.util.Optional;
import java.util.function.Function;

import org.tinylog.Logger;

public class DefaultErrorMapper implements ErrorMapper {

    private final ConditionalChain<Throwable, SemspectException> mapper;

    /**
     * Package-private: callers outside the package obtain instances through create, while code
     * inside it can pass a different chain.
     */
    DefaultErrorMapper(ConditionalChain<Throwable, SemspectException> chain) {
        this.mapper = chain;
    }

    public static DefaultErrorMapper create() {
        // The three license types and BadRequestCauseException are listed ahead of the general
        // SemspectException branch, which returns any SemspectException as it is; the later
        // branches test non-Semspect types and ExceptionInInitializerError.
        ConditionalChain<Throwable, SemspectException> chain = new ConditionalChainBuilder<Throwable, SemspectException>()
                .when(Predicates.instanceOf(LicenseExpiredException.class), wrapWithMessage(LicenseExpiredException::new))
                .when(Predicates.instanceOf(LicenseIncompatibleException.class), wrapWithMessage(LicenseIncompatibleException::new))
                .when(Predicates.instanceOf(LicenseInvalidException.class), wrapWithMessage(LicenseInvalidException::new))
                .when(Predicates.instanceOf(BadRequestCauseException.class), unwrapTransactionCause())
                .when(Predicates.instanceOf(SemspectException.class), throwable -> (SemspectException) throwable)
                .when(Predicates.instanceOf(NoSuchElementRuntimeException.class), wrapGeneric())
                .when(Predicates.instanceOf(DatabaseElementNotFoundException.class), wrapGeneric())
                .when(Predicates.instanceOf(UnknownOrderByException.class), wrapGeneric())
                .when(Predicates.instanceOf(ExceptionInInitializerError.class), mapInitializerError())
                .otherwise((ChainableFunction<Throwable, Optional<SemspectException>>) throwable -> {
                    // Reached for throwables that no instanceOf test accepts; the whole throwable
                    // is logged at error level and then becomes the cause of an
                    // InternalServerException.
                    Logger.error("An unknown error occurred: {}", throwable);
                    return Optional.of(new InternalServerException(throwable));
                })
                .build();
        return new DefaultErrorMapper(chain);
    }

    /**
     * Returns the cause when it is itself a SemspectException, otherwise the
     * BadRequestCauseException unchanged; the cast holds because this function is registered only
     * under the BadRequestCauseException test.
     */
    private static ChainableFunction<Throwable, SemspectException> unwrapTransactionCause() {
        return throwable -> {
            BadRequestCauseException badRequestException = (BadRequestCauseException) throwable;
            if (badRequestException.getCause() instanceof SemspectException)
                return (SemspectException) throwable.getCause();
            return badRequestException;
        };
    }

    @Override
    public Optional<SemspectException> map(Throwable exception) {
        return mapper.resolve(exception);
    }

    private static ChainableFunction<Throwable, SemspectException> wrapGeneric() {
        return BadRequestException::new;
    }

    /**
     * The error is logged first in every case; then a missing cause gives InternalServerException
     * around the error itself, a SemspectException cause is returned directly, and any other cause
     * is wrapped without the initializer error around it.
     */
    private static ChainableFunction<Throwable, SemspectException> mapInitializerError() {
        return throwable -> {
            ExceptionInInitializerError err = (ExceptionInInitializerError) throwable;
            Logger.error("Error during initialization: {}", err);
            if(err.getCause() == null) {
                return new InternalServerException(err);
            }
            if(err.getCause() instanceof SemspectException)
                return (SemspectException)err.getCause();
            return new InternalServerException(err.getCause());
        };
    }

    /**
     * The new exception receives only the message text from rootMessage, not the throwable or its
     * stack trace.
     */
    private static ChainableFunction<Throwable, SemspectException> wrapWithMessage(
            Function<String, ? extends SemspectException> exceptionSupplier) {
        return throwable -> exceptionSupplier.apply(rootMessage(throwable));
    }

    // Innermost non-null message along the cause chain.
    private static String rootMessage(Throwable throwable) {
        // Worked case: A("outer") caused by B(null) caused by C("inner") yields "inner"; if C's
        // message were also null, B returns its own null and A falls back to "outer".
        if (throwable.getCause() == null) return throwable.getMessage();
        String rootMessage = rootMessage(throwable.getCause());
        if (rootMessage == null) return throwable.getMessage();
        return rootMessage;
    }

    @Override
    public Object apply(Object o) {
        // Untyped entry point from ChainableFunction; an argument that is not a Throwable fails
        // the cast with ClassCastException.
        return map((Throwable) o);
    }
}
