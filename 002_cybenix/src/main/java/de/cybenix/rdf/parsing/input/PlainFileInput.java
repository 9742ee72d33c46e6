/*
 * Wraps one uncompressed RDF file as a parsing input. The format comes from the file name. The
 * estimated size is the file length capped at MAX_CAPPED_SIZE, and the progress ratio is the share
 * of the file that this cap covers.
 */
package de.cybenix.rdf.parsing.input;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.function.Supplier;

/**
 * Represents an uncompressed RDF data source.
 */
public class PlainFileInput extends RdfInput {

    protected File file;
    
    protected final long cappedSize;
    protected final double progressRatio;

    /**
     * Creates a new uncompressed RDF input.
     *
     * @param file uncompressed input file
     */
    public PlainFileInput(File file) {
        super(file.getName());

        this.file = file;

        // Throws UnsupportedRDFormatException when no parser format matches the name.
        initFormat(file.getName());
        // For example, a 600 MiB file gives cappedSize 300 MiB, and the next line gives ratio 0.5.
        cappedSize = Long.min(this.file.length(), RdfInputs.MAX_CAPPED_SIZE);
        // A zero-length file gets ratio 1.0, which keeps the division off zero.
        this.progressRatio = this.file.length() == 0 ? 1.0 : (double) cappedSize / (double) this.file.length();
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
        // Every call returns a new buffered stream from the start of the file, and closing it is
        // up to the caller.
        return () -> {
            try {
                return new BufferedInputStream(new FileInputStream(file));
            } catch (FileNotFoundException e) {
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
        return true;
    }

    @Override
    public <T> T accept(RdfInputVisitor<T> visitor) {
        return visitor.visitPlainFile(this);
    }

    /**
     * Gets the uncompressed RDF file.
     *
     * @return the file
     */
    public File getFile() {
        return file;
    }

}
