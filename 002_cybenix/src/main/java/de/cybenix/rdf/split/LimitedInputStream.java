package de.cybenix.rdf.split;

import java.io.IOException;
import java.io.InputStream;

/**
 * This input stream wraps another stream and returns at most a specified number
 * of bytes of the wrapped stream.
 */
public class LimitedInputStream extends InputStream {

    private final InputStream source;
    private long remaining;

    public LimitedInputStream(InputStream source, long limit) {
        this.source = source;
        this.remaining = limit;
    }

    @Override
    public int read() throws IOException {
        // Bulk reads inherited from InputStream go through read(), so this limit bounds them as
        // well.
        if (remaining == 0) {
            return -1;
        }
        remaining--;
        return source.read();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

}
