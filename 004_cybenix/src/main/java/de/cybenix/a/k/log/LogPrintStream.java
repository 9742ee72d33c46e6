/*
 * PrintStream that sends print(String) and println(String) calls to a logger at a fixed priority.
 * The underlying stream drops any bytes written to it.
 */
package de.cybenix.a.k.log;

import java.io.PrintStream;

public final class LogPrintStream extends PrintStream {

    private final Logger2 logger;
    private final Priority priority;

    public LogPrintStream(Logger2 logger, Priority priority) {
        super(new NullOutputStream());
        this.logger = logger;
        this.priority = priority;
    }

    @Override
    public void println(String x) {
        // No line break is added, so each call becomes exactly one log entry.
        logger.logObject(priority, x);
    }

    @Override
    public void print(String x) {
        logger.logObject(priority, x);
    }
}
