/*
 * Converts between Priority and tinylog Level constant by constant, and reads tinylog's global
 * minimum level through its provider registry. A null input maps to OFF in both directions.
 */
package de.cybenix.a.k.log;

import org.tinylog.Level;
import org.tinylog.provider.ProviderRegistry;

/**
 * Centralized conversions between {@link Priority} and Tinylog {@link Level}.
 */
public final class LogLevels {

    private LogLevels() {}

    public static Level currentMinimumLevel() {
        // The null tag asks the provider for the minimum level of untagged logging.
        return ProviderRegistry.getLoggingProvider().getMinimumLevel(null);
    }

    public static Level toLevel(Priority priority) {
        if (priority == null) {
            // No priority is treated as logging switched off.
            return Level.OFF;
        }
        switch (priority) {
            case TRACE:
                return Level.TRACE;
            case DEBUG:
                return Level.DEBUG;
            case INFO:
                return Level.INFO;
            case WARN:
                return Level.WARN;
            case ERROR:
                return Level.ERROR;
            case OFF:
                return Level.OFF;
            default:
                // Reached only by a constant outside the six listed, which is then mapped to INFO.
                return Level.INFO;
        }
    }

    public static Priority currentPriority() {
        // Example: if tinylog's minimum is WARN, this returns Priority.WARN.
        return fromLevel(currentMinimumLevel());
    }

    public static Priority fromLevel(Level level) {
        if (level == null) {
            return Priority.OFF;
        }
        switch (level) {
            case TRACE:
                return Priority.TRACE;
            case DEBUG:
                return Priority.DEBUG;
            case INFO:
                return Priority.INFO;
            case WARN:
                return Priority.WARN;
            case ERROR:
                return Priority.ERROR;
            case OFF:
                return Priority.OFF;
            default:
                // Any level not listed above falls back to INFO rather than failing.
                return Priority.INFO;
        }
    }
}
