/*
 * Logging helpers: a sink that forwards to tinylog's static logger at the matching level, a sink
 * that drops everything, and a formatter that expands message arguments.
 */
package de.cybenix.a.k.log;

import java.util.Arrays;
import java.util.Locale;

import org.tinylog.Logger;
import org.tinylog.format.AdvancedMessageFormatter;

public class LogSupport {

    public static final LogSink tinylogSink = (p, m) -> {
        switch (p) {
            case TRACE -> Logger.trace(m);
            case DEBUG -> Logger.debug(m);
            case INFO -> Logger.info(m);
            case WARN -> Logger.warn(m);
            case ERROR -> Logger.error(m);
            // OFF reaches this branch and is not logged.
            default -> {
            }
        }
    };
    public static final LogSink noOpSink = (p, m) -> {
        // Ignore
    };
    private static final AdvancedMessageFormatter formatter =
            new AdvancedMessageFormatter(Locale.ENGLISH, true);

    public static String format(String message, Object... args) {
        // Direct output if no args
        if (args == null || args.length == 0) {
            // With no arguments the message is returned unchanged, so braces in it are never
            // interpreted.
            return message;
        }
        try {
            return formatter.format(message, args);
        } catch (Exception e) {
            // If formatting throws, the raw message is kept and the arguments are appended:
            // message m with args [1, 2] becomes "m [1, 2]".
            return message + " " + Arrays.toString(args);
        }
    }
}
