/*
 * PrintStream that installs itself as System.out or System.err. It copies every written byte range
 * to the replaced stream, unless echo is off, and to files opened for appending, which are created
 * if absent. Writes, flushes and close share one lock, so a single write call from one thread is
 * not interleaved with another. close closes the files and then restores the saved stream, even if
 * closing fails.
 */
package de.cybenix.a.k.log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Writes to stdout/stderr and duplicates the output to the
 * given files. The given files are opened in append mode.
 * The original stream is restored on close().
 */
public class TeePrintStream extends PrintStream implements AutoCloseable {

    private final List<BufferedWriter> writers = new ArrayList<>();
    private final StreamTarget target;
    private final PrintStream original;
    /**
     * Volatile so that a change made on one thread applies to writes on other threads.
     */
    private volatile boolean echoEnabled = true;
    /**
     * Guards the writer list and the echo stream together for write, flush and close.
     */
    private final Object lock = new Object();

    public TeePrintStream(StreamTarget target, Path... paths) throws IOException {
        // The parent stream is the current System.out or System.err, which super.write and
        // super.flush use as the echo target.
        super(target.equals(StreamTarget.STANDARD) ? System.out : System.err);
        for(Path path : paths) {
            try {
                writers.add(
                        Files.newBufferedWriter(path, StandardOpenOption.APPEND, StandardOpenOption.CREATE)
                );
            } catch (IOException | RuntimeException e) {
                // If a file fails to open, the writers opened so far are closed and their close
                // failures are attached to the original exception before it is rethrown.
                for (final BufferedWriter out : writers) {
                    try {
                        out.close();
                    } catch (IOException closeFailure) {
                        e.addSuppressed(closeFailure);
                    }
                }
                throw e;
            }
        }
        this.target = target;
        // The system stream is swapped only after every file opened, so a failed constructor
        // leaves System.out and System.err unchanged.
        switch (target) {
            case STANDARD:
                original = System.out;
                System.setOut(this);
                break;
            case ERROR:
                original = System.err;
                System.setErr(this);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    public void setEchoEnabled(boolean echoEnabled) {
        this.echoEnabled = echoEnabled;
    }

    @Override
    public void write(byte @NotNull [] buffer, int off, int len) {
        synchronized (lock) {
            try {
                if (echoEnabled) {
                    super.write(buffer, off, len);
                }
                for (final BufferedWriter out : writers) {
                    // Each chunk is decoded as UTF-8 before it goes to the file writers.
                    out.write(new String(buffer, off, len, StandardCharsets.UTF_8));
                }
                // Flushing after every write pushes the data to the files at once.
                flush();
            } catch (Exception e) {
                // Write failures are ignored
            }
        }
    }

    /**
     * Also runs from write while the lock is held; the lock is reentrant, so the nested call does
     * not block.
     */
    @Override
    public void flush() {
        synchronized (lock) {
            if (echoEnabled) {
                super.flush();
            }
            try {
                for (final BufferedWriter out : writers) {
                    out.flush();
                }
            } catch (IOException e) {
                // A direct flush surfaces file errors as an unchecked exception, while the same
                // failure inside write is swallowed.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void close() {
        synchronized (lock) {
            // Close the file writers
            try {
                IOException failure = null;
                // Every writer is tried. The first failure is kept and later ones are attached to
                // it as suppressed.
                for (final BufferedWriter out : writers) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        if (failure == null) {
                            failure = e;
                        } else {
                            failure.addSuppressed(e);
                        }
                    }
                }
                if (failure != null) {
                    throw new RuntimeException(failure);
                }
            } finally {
                // Runs even when closing throws, so the system stream is not left pointing at this
                // stream; the replaced stream itself stays open.
                restoreStream();
            }
        }
    }

    private void restoreStream() {
        switch (target) {
            case STANDARD:
                System.setOut(original);
                break;
            case ERROR:
                System.setErr(original);
                break;
            default:
                throw new IllegalStateException();
        }
    }
}
