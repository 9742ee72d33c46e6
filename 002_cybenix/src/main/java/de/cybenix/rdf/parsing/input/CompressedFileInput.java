/*
 * Wraps one compressed RDF file as a parsing input. The format is read from the file name after
 * its last extension is removed, and the stream supplier decompresses afresh on every call.
 * Because the uncompressed size is not read, it is assumed to be ten times the file length.
 */
package de.cybenix.rdf.parsing.input;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.function.Supplier;

import org.apache.commons.compress.compressors.CompressorException;

/**
 * Represents an compressed RDF data source.
 */
public class CompressedFileInput extends RdfInput {

    private final File file;
    private final long cappedSize;
    private final double progressRatio;

    /**
     * Creates a new compressed RDF input.
     *
     * @param file compressed file
     */
    public CompressedFileInput(File file) {
        super(file.getName());

        this.file = file;
        // The text from the last dot on is dropped, so "dump.ttl.gz" becomes "dump.ttl" and yields
        // Turtle.
        initFormat(RdfInputs.stripExtension(file.getName()));
        // Assumes a 1:10 compression ratio, so a 50 MiB file counts as 500 MiB, which the cap cuts
        // to 300 MiB for a progress ratio of 0.6.
        long originalSize = file.length() * 10;
        cappedSize = Long.min(originalSize, RdfInputs.MAX_CAPPED_SIZE);
        // An empty file gets ratio 1.0, which avoids dividing by zero.
        this.progressRatio = originalSize == 0 ? 1.0 : (double) cappedSize / (double) originalSize;
    }

    @Override
    public long getEstimatedSize() {
        return cappedSize;
    }

    @Override
    public double getProgressRatio() {
        return progressRatio;
    }

    @Override
    public Supplier<InputStream> getStreamSupplier() {
        // Each call opens a new decompressing stream that the caller must close. Checked
        // exceptions are wrapped because Supplier cannot throw them.
        return () -> {
            try {
                return RdfInputs.openCompressed(file);
            } catch (FileNotFoundException | CompressorException e) {
                throw new RuntimeException(e);
            }
        };
    }

    @Override
    public boolean supportsTripleCounting() {
        return true;
    }

    @Override
    public boolean isPlainFile() {
        return false;
    }

    @Override
    public <T> T accept(RdfInputVisitor<T> visitor) {
        return visitor.visitCompressedFile(this);
    }

    /**
     * Gets the compressed file.
     *
     * @return the file
     */
    public File getFile() {
        return file;
    }

}
