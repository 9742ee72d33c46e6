package de.cybenix.rdf.split;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.rdf4j.rio.RDFFormat;

/**
 * This class represents a N-Triples file that can be converted into a collection of input streams for splits.
 * For each split, the returned input stream behaves like an input stream on the whole split file.
 */
public class NTriplesSource implements SplittableSource {

    private final StringBuilder buffer = new StringBuilder();
    private final File file;
    private long linesPerSplit = 1000;
    private final long splitCount;
    private BufferedInputStream reader;

    // state variables for splitting logic
    private int currentByte;
    private final boolean escaped = false;
    private boolean atLineStart = true;
    private long bytePosition = 0;
    private List<Long> offsets = null;

    public NTriplesSource(File file, long linesPerSplit, long splitCount) {
        this.file = file;
        this.linesPerSplit = linesPerSplit;
        this.splitCount = splitCount;
    }

    public NTriplesSource(File file, long splitCount) {
        this.file = file;
        this.splitCount = splitCount;
    }

    /**
     * Open input streams for splits of the N-Triples file.
     *
     * @return The list of all splits.
     */
    @Override
    public List<Supplier<InputStream>> openSplits() {
        final List<Long> offsets = getOffsets();
        // Splits start at every offsetStep-th offset. With 9 offsets and 4 splits the step is 2,
        // so splits start at offsets 0, 2, 4 and 6. With fewer offsets than splits the step is 0,
        // and every split starts at offset 0.
        int offsetStep = (int) (offsets.size() / splitCount);
        List<Supplier<InputStream>> result = new ArrayList<>();
        for (int i = 0; i < splitCount; i++) {
            final long start = offsets.get(i * offsetStep);
            final long length;
            if (i < splitCount - 1) {
                length = offsets.get((i + 1) * offsetStep) - start;
            } else {
                // The last split reads to the end of the file, taking in any offsets left over by
                // the integer division.
                length = Long.MAX_VALUE;
            }
            // Each call of a supplier opens its own file handle at the split start, so splits can
            // be read independently of each other.
            result.add(() -> {
                try {
                    final var f = new RandomAccessFile(file, "r");
                    f.seek(start);
                    final var is = new BufferedInputStream(Channels.newInputStream(f.getChannel()));
                    return new LimitedInputStream(is, length);
                } catch (IOException ex) {
                    throw new IllegalStateException(ex);
                }
            });
        }
        return result;
    }

    private List<Long> computeOffsets() {
        // The extension check is case-sensitive, so only a lower-case "nt" passes.
        if (!FilenameUtils.getExtension(file.toString()).equals("nt")) {
            throw new IllegalArgumentException("Given file " + file + " is not an RDF file in N-Triples format.");
        }
        if (offsets != null) {
            return offsets;
        }
        try {
            reader = new BufferedInputStream(new FileInputStream(file));
            long countLines = 0;
            // start a fresh offset list
            offsets = new ArrayList<>();
            offsets.add(0L);
            // compute offsets
            currentByte = reader.read();
            bytePosition += 1;
            do {
                // CR, LF and spaces directly at the start of a line are skipped; the first other byte
                // marks the line as started, and a following LF ends it.
                if (atLineStart && (currentByte == '\r' || currentByte == '\n' || currentByte == ' ')) {
                    currentByte = reader.read();
                    bytePosition += 1;
                    // In a do-while loop continue jumps to the condition, so end of file still
                    // stops the loop here.
                    continue;
                }

                atLineStart = false;

                if (currentByte == '\n') {
                    atLineStart = true;
                    countLines += 1;
                    // Blank lines are skipped above, so only lines with content count toward
                    // linesPerSplit.
                    if (countLines % linesPerSplit == 0) {
                        // bytePosition counts every byte read so far, so this is the offset just
                        // after the LF. For a first line "a b c .\n" it is 8. Splits therefore
                        // always begin at the start of a line.
                        offsets.add(bytePosition);
                    }
                }

                currentByte = reader.read();
                bytePosition += 1;
            } while (currentByte > -1);
            // if the file ends at a line start, the last recorded offset is dropped
            if (atLineStart && offsets.size() > 1) {
                offsets.remove(offsets.size() - 1);
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    // nothing more to do
                }
            }
        }
        return offsets;
    }

    @Override
    public RDFFormat getFormat() {
        return RDFFormat.NTRIPLES;
    }

    @Override
    public File getFile() {
        return this.file;
    }

    @Override
    public boolean isSplittable() {
        return true;
    }

    public List<Long> getOffsets() {
        if (offsets == null) {
            computeOffsets();
        }
        return offsets;
    }

}
