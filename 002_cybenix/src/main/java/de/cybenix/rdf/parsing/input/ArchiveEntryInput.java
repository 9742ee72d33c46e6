package de.cybenix.rdf.parsing.input;

import java.io.File;
import java.io.InputStream;
import java.util.function.Supplier;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.tinylog.Logger;

/**
 * Represents an archived RDF data source.
 */
public class ArchiveEntryInput extends RdfInput {

    /**
     * Archive is reopened and rescanned from the start each time a stream is requested.
     */
    private final File archiveFile;
    /**
     * Zero-based position among non-directory entries with a supported file name, in archive
     * order.
     */
    private final int entryIndex;
    private long cappedSize;
    private final double progressRatio;

    /**
     * Creates a new RDF input from an archive entry.
     *
     * @param archiveFile file of the archive
     * @param entry       the archive entry to be processed
     * @param entryIndex  the index of the archive entry
     */
    public ArchiveEntryInput(File archiveFile, ArchiveEntry entry, int entryIndex) {
        // The entry name is the ID; the format also comes from this name, so an unsupported name
        // throws UnsupportedRDFormatException.
        super(entry.getName());
        this.archiveFile = archiveFile;
        initFormat(entry.getName());
        this.cappedSize = Long.min(entry.getSize(), RdfInputs.MAX_CAPPED_SIZE);
        this.entryIndex = entryIndex;

        // Size 0 or unknown (negative) takes the fallback branch below.
        if (entry.getSize() > 0) {
            // Example: a 600 MiB entry is capped at 300 MiB, giving a ratio of 0.5.
            progressRatio = (double) cappedSize / (double) entry.getSize();
        } else {
            // Unknown size: assume the full cap, and assume the entry expands to ten times the
            // archive size. Example: a 100 MiB archive gives 300 / 1000 = 0.3.
            cappedSize = RdfInputs.MAX_CAPPED_SIZE;
            Logger.warn(String.format("Original size of entry '%s' in archive '%s' is unknown. Cannot precisely estimate number of triples which might result in an undesired behavior of the progress bar.", entry.getName(), archiveFile.getAbsolutePath()));
            progressRatio = (double) cappedSize / (double) (archiveFile.length() * 10);
        }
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
        // Each call opens a new stream positioned at this entry. An index that is no longer found
        // throws NoSuchElementException.
        return () -> RdfInputs.openArchiveStream(archiveFile, entryIndex)
                .orElseThrow();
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
        return visitor.visitArchiveEntry(this);
    }

    /**
     * Gets the archive.
     *
     * @return the file of the archive file.
     */
    public File getFile() {
        return archiveFile;
    }

    /**
     * Get the index of the archived entry.
     *
     * @return the entry index
     */
    public int getEntryIndex() {
        return entryIndex;
    }
}
