/*
 * Ends a wrapped stream after a fixed byte budget, so a partition's reader stops where the next
 * partition starts.
 */
package de.cybenix.rdf.partition;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends InputStream {

    private final InputStream source;
    private long remaining;

    public LimitedInputStream(InputStream source, long remaining) {
        this.source = source;
        this.remaining = remaining;
    }

    @Override
    public int read() throws IOException {
        if (remaining == 0) {
            return -1;
        }
        // InputStream's bulk read methods fall back to this single-byte read by default, so the
        // cap also holds for them.
        remaining -= 1;
        return source.read();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

}
