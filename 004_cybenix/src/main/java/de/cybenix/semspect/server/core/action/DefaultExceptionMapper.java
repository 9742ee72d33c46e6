/*
 * Builds, in createDefault, a predicate dispatcher that turns throwables into SemspectExceptions.
 * License exceptions are rebuilt from the deepest available message. Wrapped exceptions yield
 * their SemspectException cause. Lookup, missing-object and order-by errors become
 * BadRequestExceptions. Initializer errors are resolved by their cause.
 */
package de.cybenix.semspect.server.core.action;

import static de.cybenix.utils.predicate.Predicates.instanceOf;

import java.util.Optional;
import java.util.function.Function;

import org.tinylog.Logger;

import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.error.InvalidLicenseException;
import de.cybenix.semspect.server.core.error.LicenseExpiredException;
import de.cybenix.semspect.server.core.error.LicenseVersionException;
import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.error.NoSuchObjectException;
import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.error.UnknownOrderByException;
import de.cybenix.semspect.server.core.error.InternalServerErrorException;
import de.cybenix.semspect.server.core.error.WrappedException;
import de.cybenix.utils.match.ComposableFunction;
import de.cybenix.utils.match.PredicateDispatchBuilder;
import de.cybenix.utils.match.PredicateDispatcher;

/**
 * Turns any throwable into a SemspectException by dispatching on its type. Unmatched types are
 * logged and become an InternalServerErrorException.
 */
public class DefaultExceptionMapper implements ExceptionMapper {

    /**
     * Dispatcher from throwable to SemspectException. toActionException returns its Optional
     * result as is.
     */
    private final PredicateDispatcher<Throwable, SemspectException> exceptionMapper;


    /**
     * Package-private; createDefault is the public way to obtain an instance.
     */
    DefaultExceptionMapper(PredicateDispatcher<Throwable, SemspectException> exceptionMapper) {
        this.exceptionMapper = exceptionMapper;
    }

    public static DefaultExceptionMapper createDefault() {
        // Each license rule builds a fresh exception of the same type from the message chosen by
        // rootMessage, so outer wrapper messages are dropped when a deeper one exists.
        PredicateDispatcher<Throwable, SemspectException> exceptionMapper = new PredicateDispatchBuilder<Throwable, SemspectException>().when(instanceOf(LicenseExpiredException.class), mapperFor(LicenseExpiredException::new))
                .when(instanceOf(LicenseVersionException.class), mapperFor(LicenseVersionException::new))
                .when(instanceOf(InvalidLicenseException.class), mapperFor(InvalidLicenseException::new))
                .when(instanceOf(WrappedException.class), unwrapCauseMapper())
                .when(instanceOf(SemspectException.class), t -> (SemspectException) t)
                .when(instanceOf(NoSuchObjectException.class), wrapInProcessingException())
                .when(instanceOf(ElementLookupException.class), wrapInProcessingException())
                .when(instanceOf(UnknownOrderByException.class), wrapInProcessingException())
                .when(instanceOf(ExceptionInInitializerError.class), initializationErrorMapper())
                .orElse(throwable -> {
                    // Fallback for unmatched types. It logs and still yields a value, an
                    // InternalServerErrorException holding the original throwable.
                    Logger.error("An unknown error occurred: {}", throwable);
                    return Optional.of(new InternalServerErrorException(throwable));
                }).build();

        return new DefaultExceptionMapper(exceptionMapper);
    }

    /**
     * Returns the cause when it is a SemspectException, otherwise the WrappedException itself.
     * That second return compiles only because WrappedException is a SemspectException subtype.
     */
    private static ComposableFunction<Throwable, SemspectException> unwrapCauseMapper() {
        return t -> {
            WrappedException ex = (WrappedException) t;
            if (ex.getCause() instanceof SemspectException) {
                return (SemspectException) t.getCause();
            } else {
                return ex;
            }
        };
    }

    @Override
    public Optional<SemspectException> toActionException(Throwable exception) {
        return exceptionMapper.evaluate(exception);
    }

    private static ComposableFunction<Throwable, SemspectException> wrapInProcessingException() {
        // Constructor reference taking the original throwable, so the BadRequestException receives
        // the lookup or order-by error itself.
        return BadRequestException::new;
    }

    /**
     * With no cause, the error itself is wrapped in an InternalServerErrorException. A SemspectException
     * cause is passed through, and any other cause is wrapped.
     */
    private static ComposableFunction<Throwable, SemspectException> initializationErrorMapper() {
        return t -> {
            ExceptionInInitializerError e = (ExceptionInInitializerError) t;
            // Logged before mapping, whichever of the three branches follows.
            Logger.error("Error during initialization: {}", e);
            if (e.getCause() == null) {
                return new InternalServerErrorException(e);
            } else if (e.getCause() instanceof SemspectException) {
                return (SemspectException) e.getCause();
            } else {
                return new InternalServerErrorException(e.getCause());
            }
        };
    }

    private static ComposableFunction<Throwable, SemspectException> mapperFor(Function<String, ? extends SemspectException> builder) {
        // Builds the exception from the root message, not from the throwable. A null message is
        // passed through to the builder as is.
        return t -> builder.apply(rootMessage(t));
    }

    // message of the deepest cause that has one, else the throwable's own message
    private static String rootMessage(Throwable t) {

        // Recursion stops at the first throwable in the chain that has no cause.
        if (t.getCause() == null) return t.getMessage();

        String cause = rootMessage(t.getCause());

        // Example: outer "a" caused by middle (null message) caused by inner "b" gives "b". If
        // inner also has a null message, middle gets null and outer falls back to "a".
        return cause == null ? t.getMessage() : cause;
    }


}
