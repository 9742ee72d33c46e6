package de.cybenix.a.k.log;

import java.io.PrintStream;

/**
 * PrintStream that discards all output.
 */
public final class NullPrintStream extends PrintStream {

    /**
     * All output goes to a stream that drops it.
     */
    public NullPrintStream() {
        super(new DiscardingOutputStream());
    }
}
