/*
 * Logger that appends timestamped lines to a file and can forward each formatted message to a
 * sink. Messages below the minimum priority are dropped, and so is every message once the logger
 * is closed. Output is buffered, so lines reach the file only on flush or close.
 */
package de.cybenix.a.k.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class FileLogger implements Logger2 {

    private final PrintWriter writer;
    private final LogSink listener;
    private final Priority minimumPriority;
    private final DateTimeFormatter formatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Volatile so that a close on one thread is seen by logging calls on other threads.
     */
    private volatile boolean closed = false;

    public FileLogger(File file, Priority minimumPriority, LogSink listener) throws IOException {
        this.writer = new PrintWriter(
                new BufferedWriter(new FileWriter(file, true)));
        this.minimumPriority = minimumPriority;
        this.listener = listener;
    }

    @Override
    public void log(Priority priority, String message, Object... args) {
        // Compares declaration order: with minimum WARN, an INFO message (ordinal 2 < 3) is
        // dropped.
        if (closed || priority.ordinal() < minimumPriority.ordinal()) return;
        String time = LocalDateTime.now().format(formatter);
        String formatted = LogSupport.format(message, args);
        writer.printf("%s [%s] %s%n", time, priority, formatted);
        if (listener != null) listener.log(priority, formatted);
    }

    @Override
    public void logThrowable(String message, Throwable throwable) {
        // Throwables always count as ERROR, so they are dropped only when the minimum is OFF.
        if (closed || Priority.ERROR.ordinal() < minimumPriority.ordinal()) return;
        String time = LocalDateTime.now().format(formatter);
        writer.printf("%s [ERROR] %s%n", time, message);
        // The stack trace goes only to the file; the listener receives just the message and the
        // throwable's message.
        throwable.printStackTrace(writer);
        if (listener != null) {
            listener.log(Priority.ERROR, message + " " + throwable.getMessage());
        }
    }

    @Override
    public boolean isEnabled(Priority priority) {
        return !closed && priority.ordinal() >= minimumPriority.ordinal();
    }

    @Override
    public void flush() {
        if (!closed) writer.flush();
    }

    @Override
    public void close() {
        if (closed) return;
        // Set before the writer closes, so later log, flush and isEnabled calls treat the logger
        // as closed.
        closed = true;
        writer.flush();
        writer.close();
    }
}
