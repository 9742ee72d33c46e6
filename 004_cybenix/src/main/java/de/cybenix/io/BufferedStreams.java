/*
 * Opens files for reading and wraps streams in an unsynchronized buffer, turning IOException into
 * UncheckedIOException so callers need no checked handling; openBuffered chains the two.
 */
package de.cybenix.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.apache.commons.io.input.UnsynchronizedBufferedInputStream;

public class BufferedStreams {
    /**
     * 1 << 16 = 65536 bytes per buffer.
     */
    public static final int BUFFER_SIZE = 1 << 16;

    public static InputStream openFile(Path path) {
        try {
            return Files.newInputStream(path, StandardOpenOption.READ);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static InputStream buffer(InputStream stream) {
        try {
            return new UnsynchronizedBufferedInputStream.Builder()
                    .setInputStream(stream)
                    .setBufferSize(BUFFER_SIZE)
                    .get();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static InputStream openBuffered(Path path) {
        return buffer(openFile(path));
    }
}
