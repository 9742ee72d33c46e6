/*
 * Splits an N-Triples file into byte ranges that begin at line starts, so the ranges can be parsed
 * in parallel. One scan records the offset after every linesPerPartition-th non-blank line and
 * caches the list in offsets. createStreams passes that list, with empty prefix text, to
 * RdfPartitionStreams, which groups the offsets into partitionCount ranges.
 */
package de.cybenix.rdf.partition;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.rdf4j.rio.RDFFormat;

import de.cybenix.io.BufferedStreams;

public class NTriplesFile implements PartitionableRdfFile {

    private final StringBuilder buffer = new StringBuilder();
    private final File file;
    /**
     * Used when the two-argument constructor is called; only the three-argument constructor
     * overrides it.
     */
    private long linesPerPartition = 1000;
    private final long partitionCount;
    private final boolean escaped = false;
    private boolean atLineStart = true;
    private long bytesRead = 0L;
    private List<Long> offsets = null;

    public NTriplesFile(File file, long linesPerPartition, long partitionCount) {

        this.file = file;
        this.linesPerPartition = linesPerPartition;
        this.partitionCount = partitionCount;
    }

    public NTriplesFile(File file, long partitionCount) {

        this.file = file;
        this.partitionCount = partitionCount;
    }

    @Override
    public List<Supplier<InputStream>> createStreams() {
        // Fills the offsets field if it is still null, because the field itself is what gets
        // passed on below.
        getOffsets();
        return new RdfPartitionStreams(
                file,
                (int) partitionCount,
                offsets,
                ""
        ).createStreams();
    }

    private List<Long> loadOffsets() {
        if (!FilenameUtils.getExtension(file.toString()).equals("nt")) {
            throw new IllegalArgumentException("Given file " + file + " is not an RDF file in N-Triples format.");
        }

        if (offsets != null) return offsets;

        try (InputStream stream = BufferedStreams.openBuffered(file.toPath())) {
            scanLineOffsets(stream);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return offsets;
    }

    private void scanLineOffsets(InputStream stream) throws IOException {
        long lineCount = 0;
        offsets = new ArrayList<>();
        offsets.add(0L);

        int currentByte = stream.read();

        // bytesRead counts the bytes read so far, so after a newline at index k it is k+1, the
        // next line's offset. Trace for "a\nb\n" with linesPerPartition 1: the newlines yield
        // offsets 2 and 4, and the read of -1 ends the loop.
        bytesRead += 1;
        while (true) {

            // Spaces, CR and LF seen before a line's first other byte are skipped, so blank lines
            // never raise lineCount.
            if (atLineStart && (currentByte == '\r' || currentByte == '\n' || currentByte == ' ')) {
                // ignore
            } else {
                atLineStart = false;
                if (currentByte == '\n') {
                    lineCount++;
                    atLineStart = true;
                    if (lineCount % linesPerPartition == 0) {
                        offsets.add(bytesRead);
                    }
                }
            }

            currentByte = stream.read();
            bytesRead++;
            if (currentByte <= -1) {
                break;
            }
        }
        // If the input ends at a line start, the newest offset is removed, unless it is the
        // initial 0. In the trace above, 4 (the file's end) is dropped, leaving [0, 2].
        if (atLineStart && offsets.size() > 1) {
            // remove last
            offsets.remove(offsets.size() - 1);
        }
    }

    @Override
    public RDFFormat getFormat() {

        return RDFFormat.NTRIPLES;
    }

    @Override
    public File getFile() {

        return file;
    }

    @Override
    public boolean isSplittable() {

        return true;
    }

    public List<Long> getOffsets() {

        if (offsets == null) {
            loadOffsets();
        }
        return offsets;
    }
}
