/*
 * Keeps a stack of loggers for each thread, and child threads inherit a copy of it. current
 * returns the logger pushed last. When the stack is empty, current falls back to the shared
 * default logger and pop returns null instead of throwing.
 */
package de.cybenix.a.k.log;

import java.nio.file.Path;
import java.util.Deque;

public final class LogContext {

    /**
     * Logger used in case the current thread has no active
     * logger installed.
     */
    public final static Logger2 defaultLogger = LoggerFactory2.createDefaultLogger();
    private static final InheritableThreadLocal<Deque<Logger2>> stack =
            new InheritableContextStack();

    private LogContext() {
    }

    public static void push(Logger2 logger) {
        stack.get().push(logger);
    }

    public static Logger2 current() {
        Deque<Logger2> s = stack.get();
        return s.isEmpty() ? defaultLogger : s.peek();
    }

    public static Logger2 pop() {
        Deque<Logger2> s = stack.get();
        return s.isEmpty() ? null : s.pop();
    }

    public static void clear() {
        stack.get().clear();
    }

    public static Logger2 createAndPush(String name, Path file, Priority minimumPriority, LogSink listener) {
        Logger2 logger = LoggerFactory2.createFileLogger(name, file, minimumPriority, listener);
        // The new file logger becomes current for this thread until it is popped.
        push(logger);
        return logger;
    }
}
