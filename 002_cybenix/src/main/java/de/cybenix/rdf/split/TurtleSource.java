/*
 * Scans a Turtle file byte by byte once and finds statement ends: a '.' followed by whitespace or
 * end of file, outside IRIs, literals and comments. After every linesPerSplit statements it
 * records the offset of the next byte, and it collects the PREFIX, BASE and '@' declarations that
 * start a line into a header. openSplits groups these offsets into splitCount byte ranges and
 * returns suppliers that open the file at a range start and prepend the header. The scan state
 * lives in fields and accumulates, so each caller runs the scan only while offsets is null.
 * isSplittable parses the header to refuse files with a repeated prefix or more than one base.
 */
package de.cybenix.rdf.split;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.turtle.TurtleParser;

/**
 * This class represents a Turtle file that can be converted into a collection of input streams for splits.
 * The returned input streams behave like an input stream on the whole Turtle document. In particular, PREFIX
 * and BASE declarations found at the start of a line are prepended to every split.
 *
 */
public class TurtleSource implements SplittableSource {

    /**
     * Holds each captured declaration followed by CRLF. It is filled during the scan and read each
     * time a split supplier is called.
     */
    private final StringBuilder prefixHeader = new StringBuilder();
    private final File file;
    /**
     * Number of statement ends between two recorded offsets when the two-argument constructor is
     * used.
     */
    private long linesPerSplit = 1000;
    private final long splitCount;
    private BufferedInputStream reader;

    // state variables for splitting logic
    private int currentByte;
    /**
     * Set by a backslash inside a literal and cleared on the next byte, so an escaped quote does
     * not close the literal. All four skip methods share it.
     */
    private boolean escaped = false;
    /**
     * True at file start, after a statement end and after a declaration. Whitespace and lines
     * starting with '#' keep it true. Declarations are recognised only while it holds.
     */
    private boolean atLineStart = true;
    /**
     * Count of bytes consumed so far, which equals the file offset of the next unread byte.
     * Lookahead bytes that are later reset are not counted.
     */
    private long bytePosition = 0;
    private List<Long> offsets = null;
    private long baseCount = 0;

    public TurtleSource(File file, long linesPerSplit, long splitCount) {
        this.file = file;
        this.linesPerSplit = linesPerSplit;
        this.splitCount = splitCount;
    }

    public TurtleSource(File file, long splitCount) {
        this.file = file;
        this.splitCount = splitCount;
    }

    /**
     * Triggers the scan on first use, because the header is only filled by computeOffsets.
     */
    public String getPrefixHeader() {
        if (offsets == null) {
            offsets = computeOffsets();
        }
        return prefixHeader.toString();
    }

    /**
     * Returns 0 until the scan has run through getOffsets, getPrefixHeader, openSplits or
     * isSplittable.
     */
    public long getBaseCount() {
        return baseCount;
    }

    public boolean hasRepeatedPrefixes() {
        var p = new TurtleParser();
        var prefixes = new HashMap<String, Long>();
        p.setRDFHandler(new NamespaceCountingHandler(this, prefixes));
        try {
            p.parse(new StringReader(getPrefixHeader()), file.toURI().toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return prefixes.entrySet().stream().anyMatch(en -> en.getValue() > 1L);
    }

    public List<Long> getOffsets() {
        if (offsets == null) {
            offsets = computeOffsets();
        }
        return offsets;
    }

    /**
     * Requires the exact extension "ttl" (case-sensitive). This method must run at most once: a
     * second run would append the header again and continue counting from the old bytePosition.
     */
    private List<Long> computeOffsets() {
        if (!FilenameUtils.getExtension(file.toString()).equals("ttl")) {
            throw new IllegalArgumentException("Given file " + file + " is not an RDF file in Turtle format.");
        }
        try {
            reader = new BufferedInputStream(new FileInputStream(file));
            long lineCount = 0;
            // start a fresh offset list
            offsets = new ArrayList<>();
            // Offset 0 is always present, so the first split starts at the beginning of the file.
            offsets.add(0L);
            // compute offsets
            do {
                // read next character and fast forward spaces, returns, newlines
                currentByte = reader.read();
                bytePosition += 1;
                // Whitespace is passed over without changing atLineStart.
                if (currentByte == ' ' || currentByte == '\n' || currentByte == '\r') {
                    continue;
                }
                // retrieve prefix declarations
                if (atLineStart) {
                    if (currentByte == '@') {
                        ByteArrayOutputStream bar = new ByteArrayOutputStream();
                        bar.write(currentByte);
                        do {
                            currentByte = reader.read();
                            bar.write(currentByte);
                            bytePosition += 1;
                        } while (currentByte != '>' && currentByte >= 0);
                        do {
                            currentByte = reader.read();
                            bar.write(currentByte);
                            bytePosition += 1;
                        } while (currentByte != '.' && currentByte >= 0);
                        // Line start stays set so that consecutive declarations are all collected.
                        atLineStart = true;
                        if (bar.toString(StandardCharsets.UTF_8).startsWith("@base")) {
                            baseCount++;
                        }
                        prefixHeader.append(bar.toString(StandardCharsets.UTF_8)).append("\r\n");
                        continue;
                    } else if (Character.toLowerCase(currentByte) == 'b' || Character.toLowerCase(currentByte) == 'p') {
                        ByteArrayOutputStream bar = new ByteArrayOutputStream();
                        if (Character.toLowerCase(currentByte) == 'p') {
                            bar.write(currentByte);
                            // The mark covers the five lookahead bytes. bytePosition advances by
                            // them only when the word really is PREFIX.
                            reader.mark(5);
                            for (int i = 0; i < 5; i++) {
                                currentByte = reader.read();
                                bar.write(currentByte);
                            }
                            if (!bar.toString(StandardCharsets.UTF_8).equalsIgnoreCase("prefix")) {
                                // After the reset, the next read returns the byte after the first
                                // letter. atLineStart remains true, so the rest of the line is
                                // still checked for declarations.
                                reader.reset();
                                continue;
                            } else {
                                bytePosition += 5;
                            }
                        } else {
                            bar.write(currentByte);
                            reader.mark(3);
                            for (int i = 0; i < 3; i++) {
                                currentByte = reader.read();
                                bar.write(currentByte);
                            }
                            if (!bar.toString(StandardCharsets.UTF_8).equalsIgnoreCase("base")) {
                                reader.reset();
                                continue;
                            } else {
                                bytePosition += 3;
                                // SPARQL-style BASE is counted here, @base in the '@' branch.
                                baseCount++;
                            }
                        }
                        // SPARQL-style declarations have no trailing dot, so the capture ends at
                        // the closing '>'.
                        do {
                            currentByte = reader.read();
                            bar.write(currentByte);
                            bytePosition += 1;
                        } while (currentByte != '>' && currentByte >= 0);
                        prefixHeader.append(bar.toString(StandardCharsets.UTF_8)).append("\r\n");
                        atLineStart = true;
                        continue;
                    }
                }
                // Any other byte ends the line-start state unless it is '#'. This way a comment
                // line between declarations does not stop later ones from being found.
                atLineStart = atLineStart && currentByte == '#';
                switch (currentByte) {
                    case '"':
                        // may be start of long string literal or short string literal
                        reader.mark(2);
                        currentByte = reader.read();
                        if (currentByte == '"') {
                            currentByte = reader.read();
                            if (currentByte == '"') {
                                bytePosition += 2;
                                skipTripleDoubleQuoted();
                            } else {
                                reader.reset();
                                skipDoubleQuoted();
                            }
                        } else {
                            reader.reset();
                            skipDoubleQuoted();
                        }
                        break;
                    case '#':
                        // skip comment up to the end of the line or of the file
                        do {
                            currentByte = reader.read();
                            bytePosition += 1;
                        } while (currentByte != '\n' && currentByte != '\r' && currentByte >= 0);
                        break;
                    case '\'':
                        reader.mark(2);
                        currentByte = reader.read();
                        if (currentByte == '\'') {
                            currentByte = reader.read();
                            if (currentByte == '\'') {
                                bytePosition += 2;
                                skipTripleSingleQuoted();
                            } else {
                                reader.reset();
                                skipSingleQuoted();
                            }
                        } else {
                            reader.reset();
                            skipSingleQuoted();
                        }
                        break;
                    // Outside literals, a backslash consumes the next byte without examining it.
                    case '\\':
                        currentByte = reader.read();
                        bytePosition += 1;
                        break;
                    // A statement end is a '.' followed by a space, CR, LF or end of file. Example
                    // with linesPerSplit 2: the second such dot at index 40 with a newline at 41
                    // gives bytePosition 42, so offset 42 is the byte after that newline. A dot
                    // followed by anything else, as in "ex:a.b" or "1.5", is reset and ignored.
                    case '.':
                        reader.mark(1);
                        currentByte = reader.read();
                        if (currentByte == ' ' || currentByte == '\r' || currentByte == '\n' || currentByte < 0) {
                            bytePosition += 1;
                            atLineStart = true;
                            lineCount += 1;
                            if (lineCount % linesPerSplit == 0) {
                                offsets.add(bytePosition);
                            }
                        } else {
                            reader.reset();
                        }
                        break;
                    // The IRI is skipped up to '>' so that dots, '#' and quotes inside it are not
                    // taken as syntax.
                    case '<':
                        do {
                            currentByte = reader.read();
                            bytePosition += 1;
                        } while (currentByte != '>' && currentByte >= 0);
                        break;
                    default:
                        break;
                }
            } while (currentByte >= 0);
            return offsets;
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Called with the reader just past the opening quote. It returns after consuming the closing
     * quote, stops at end of file, and throws IllegalStateException with the current byte position
     * on a raw LF.
     */
    private void skipSingleQuoted() throws IOException {
        do {
            currentByte = reader.read();
            bytePosition += 1;
            if (escaped) {
                escaped = false;
                continue;
            }
            if (currentByte == '\'') {
                return;
            } else if (currentByte == '\\') {
                escaped = true;
            } else if (currentByte == '\n') {
                throw new IllegalStateException("New line character not allowed in literals that do not use \"\"\" or '''. Current byte: " + bytePosition);
            }
        } while (currentByte >= 0);
    }

    /**
     * Same rules as skipSingleQuoted, with '"' as the delimiter.
     */
    private void skipDoubleQuoted() throws IOException {
        do {
            currentByte = reader.read();
            bytePosition += 1;
            if (escaped) {
                escaped = false;
                continue;
            }
            if (currentByte == '"') {
                return;
            } else if (currentByte == '\\') {
                escaped = true;
            } else if (currentByte == '\n') {
                throw new IllegalStateException("New line character not allowed in literals that do not use \"\"\" or '''. Current byte: " + bytePosition);
            }
        } while (currentByte >= 0);
    }

    /**
     * Each unescaped single quote triggers a two-byte lookahead, and only three in a row end the
     * literal. Newlines are allowed here.
     */
    private void skipTripleSingleQuoted() throws IOException {
        do {
            currentByte = reader.read();
            bytePosition += 1;
            if (escaped) {
                escaped = false;
            } else if (currentByte == '\'') {
                reader.mark(2);
                currentByte = reader.read();
                if (currentByte == '\'') {
                    currentByte = reader.read();
                    if (currentByte == '\'') {
                        bytePosition += 2;
                        return;
                    } else {
                        reader.reset();
                    }
                } else {
                    reader.reset();
                }
            } else if (currentByte == '\\') {
                escaped = true;
            }
        } while (currentByte >= 0);
    }

    /**
     * Same rules as skipTripleSingleQuoted, with '"' as the delimiter.
     */
    private void skipTripleDoubleQuoted() throws IOException {
        do {
            currentByte = reader.read();
            bytePosition += 1;
            if (escaped) {
                escaped = false;
            } else if (currentByte == '"') {
                reader.mark(2);
                currentByte = reader.read();
                if (currentByte == '"') {
                    currentByte = reader.read();
                    if (currentByte == '"') {
                        bytePosition += 2;
                        return;
                    } else {
                        reader.reset();
                    }
                } else {
                    reader.reset();
                }
            } else if (currentByte == '\\') {
                escaped = true;
            }
        } while (currentByte >= 0);
    }

    /**
     * Open input streams for splits based on the Turtle buffered stream.
     *
     * @return The list of all splits.
     */
    @Override
    public List<Supplier<InputStream>> openSplits() {
        if (offsets == null) {
            offsets = computeOffsets();
        }
        // Example: 10 offsets and splitCount 3 give step 3, so the splits start at offsets 0, 3
        // and 6, and the last one also covers offset 9. With fewer offsets than splitCount the
        // step is 0, so every split starts at 0 and all but the last have length 0.
        int offsetStep = (int) (offsets.size() / splitCount);
        List<Supplier<InputStream>> result = new ArrayList<>();
        for (int i = 0; i < splitCount; i++) {
            final long start = offsets.get(i * offsetStep);
            final long length;
            if (i < splitCount - 1) {
                length = offsets.get((i + 1) * offsetStep) - start;
            } else {
                // The last split gets an unbounded length so that it reads to the end of the file.
                length = Long.MAX_VALUE;
            }
            // Each call opens its own RandomAccessFile, so every stream is independent. The header
            // is read at call time, after the scan has filled it.
            result.add(() -> {
                try {
                    final var f = new RandomAccessFile(file, "r");
                    f.seek(start);
                    final var is = new BufferedInputStream(Channels.newInputStream(f.getChannel()));
                    // every split starts with the collected prefix and base declarations
                    return new SequenceInputStream(
                            new ByteArrayInputStream(prefixHeader.toString().getBytes(StandardCharsets.UTF_8)),
                            new LimitedInputStream(is, length));
                } catch (IOException ex) {
                    throw new IllegalStateException(ex);
                }
            });
        }
        return result;
    }

    @Override
    public RDFFormat getFormat() {
        return RDFFormat.TURTLE;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public boolean isSplittable() {
        // The order matters here: hasRepeatedPrefixes runs the scan that fills baseCount, and if
        // it returns true, && skips the base check.
        return !hasRepeatedPrefixes() && baseCount <= 1;
    }

}
