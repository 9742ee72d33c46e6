/*
 * Logging interface with five abstract operations: log, logThrowable, isEnabled, flush and close.
 * The default shortcuts fix a priority and go through logObject, logLazy or logException, and all
 * of them end in the varargs log method. An implementation therefore only supplies the core
 * methods to get every variant. Since it is AutoCloseable, a logger can be used in
 * try-with-resources.
 */
package de.cybenix.a.k.log;

import java.util.function.Supplier;

public interface Logger2 extends AutoCloseable {
    /**
     * Core logging method.
     */
    void log(Priority priority, String message, Object... args);

    /**
     * Core throwable logging method.
     */
    void logThrowable(String message, Throwable throwable);

    /**
     * logLazy relies on this to decide whether to build a message at all.
     */
    boolean isEnabled(Priority priority);

    void flush();

    /**
     * Narrows AutoCloseable.close so it declares no checked exception.
     */
    @Override
    void close();

    // ---------------------------------------------------------
    // Object-based overloads
    // ---------------------------------------------------------

    default void logObject(Priority p, Object o) {
        // A null object is logged as the text "null", and no format arguments are passed with it.
        String msg = (o != null) ? o.toString() : "null";
        log(p, msg);
    }

    // ---------------------------------------------------------
    // Lazy overloads (message supplier)
    // ---------------------------------------------------------

    default void logLazy(Priority p, Supplier<String> message) {
        // The supplier runs only when the priority is enabled, so an expensive message is never
        // built for a disabled level.
        if (isEnabled(p)) {
            Object o = message.get();
            logObject(p, o);
        }
    }

    // ---------------------------------------------------------
    // Throwable overloads
    // ---------------------------------------------------------

    default void logException(Priority p, Throwable throwable) {
        // The throwable goes to log as a format argument, not to logThrowable, so the chosen
        // priority is kept. How it appears depends on the implementation's argument formatting. A
        // null getMessage result is passed on as is.
        log(p, throwable.getMessage(), throwable);
    }

    // ---------------------------------------------------------
    // Formatted message shortcuts
    // ---------------------------------------------------------

    // TRACE
    default void trace(String message, Object... args) {
        // Each level shortcut forwards the arguments unchanged, so formatting rules come from the
        // implementation's log method.
        log(Priority.TRACE, message, args);
    }

    // DEBUG
    default void debug(String message, Object... args) {
        log(Priority.DEBUG, message, args);
    }

    // INFO
    default void info(String message, Object... args) {
        log(Priority.INFO, message, args);
    }

    // WARN
    default void warn(String message, Object... args) {
        log(Priority.WARN, message, args);
    }

    // ERROR
    default void error(String message, Object... args) {
        log(Priority.ERROR, message, args);
    }

    // ---------------------------------------------------------
    // Object shortcuts
    // ---------------------------------------------------------

    // TRACE object
    default void traceObject(Object o) {
        // Object shortcuts use toString through logObject, so no format expansion is applied to
        // the text.
        logObject(Priority.TRACE, o);
    }

    // DEBUG object
    default void debugObject(Object o) {
        logObject(Priority.DEBUG, o);
    }

    // INFO object
    default void infoObject(Object o) {
        logObject(Priority.INFO, o);
    }

    /**
     * Logs the object's string form at INFO.
     */
    default void log(Object o) {
        infoObject(o);
    }

    // WARN object
    default void warnObject(Object o) {
        logObject(Priority.WARN, o);
    }

    // ERROR object
    default void errorObject(Object o) {
        logObject(Priority.ERROR, o);
    }

    // Lazy shortcuts
    default void traceLazy(Supplier<String> message) {
        // Lazy shortcuts inherit logLazy's check, so the supplier is skipped for disabled levels.
        logLazy(Priority.TRACE, message);
    }

    default void debugLazy(Supplier<String> message) {
        logLazy(Priority.DEBUG, message);
    }

    default void infoLazy(Supplier<String> message) {
        logLazy(Priority.INFO, message);
    }

    default void warnLazy(Supplier<String> message) {
        logLazy(Priority.WARN, message);
    }

    default void errorLazy(Supplier<String> message) {
        logLazy(Priority.ERROR, message);
    }

    // Throwable shortcuts
    default void traceException(Throwable throwable) {
        // These delegate to logException, using the throwable's own message as the log text.
        logException(Priority.TRACE, throwable);
    }

    default void debugException(Throwable throwable) {
        logException(Priority.DEBUG, throwable);
    }

    default void infoException(Throwable throwable) {
        logException(Priority.INFO, throwable);
    }

    default void warnException(Throwable throwable) {
        logException(Priority.WARN, throwable);
    }

    default void errorException(Throwable throwable) {
        logException(Priority.ERROR, throwable);
    }

    default void traceThrowable(String message, Throwable throwable) {
        // Like logException, these pass the throwable as a format argument to log rather than
        // calling logThrowable. The given priority is therefore used instead of ERROR.
        log(Priority.TRACE, message, throwable);
    }

    default void debugThrowable(String message, Throwable throwable) {
        log(Priority.DEBUG, message, throwable);
    }

    default void infoThrowable(String message, Throwable throwable) {
        log(Priority.INFO, message, throwable);
    }

    default void warnThrowable(String message, Throwable throwable) {
        log(Priority.WARN, message, throwable);
    }
}
