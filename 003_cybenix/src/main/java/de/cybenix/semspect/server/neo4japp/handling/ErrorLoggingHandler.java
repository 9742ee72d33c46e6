package de.cybenix.semspect.server.neo4japp.handling;

import de.cybenix.semspect.server.core.action.ErrorMapper;
import de.cybenix.semspect.server.core.exception.SemspectException;

import java.util.Optional;

import org.tinylog.Logger;

/**
 * Passes every throwable to the delegate and also logs it at error level.
 */
public class ErrorLoggingHandler implements ErrorMapper {
    private final ErrorMapper delegate;

    public ErrorLoggingHandler(ErrorMapper delegate) {
        this.delegate = delegate;
    }

    @Override
    public Optional<SemspectException> map(Throwable input) {
        try {
            return delegate.map(input);
        } finally {
            // Logging sits in finally, so the input is logged even when the delegate throws.
            Logger.error("Error during processing {}", input);
        }
    }
}
