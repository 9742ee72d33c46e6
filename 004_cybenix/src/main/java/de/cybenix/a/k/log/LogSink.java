package de.cybenix.a.k.log;

/**
 * Receiver for log events.
 */
@FunctionalInterface
public interface LogSink {
    /**
     * Handles a log event.
     */
    void log(Priority priority, String message);

    /**
     * Handles a throwable log event.
     * The default implementation forwards to log(Priority, message) with ERROR level.
     */
    default void logThrowable(String message, Throwable throwable) {
        // With no args format returns the message unchanged, so a null throwable message is
        // appended as the text null.
        log(Priority.ERROR, message + " " + LogSupport.format(throwable.getMessage()));
    }
}
