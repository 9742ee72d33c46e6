/*
 * Finds byte offsets at statement ends in a Turtle file so that it can be split and parsed in
 * parallel. At the same time it collects every @prefix, @base, PREFIX and BASE directive as text
 * to prepend to each partition. One byte scan in scanOffsets, helped by four literal-skipping
 * methods, steps over IRIs, comments, escapes and quoted literals, so only a '.' followed by
 * whitespace or end of input ends a statement. Scan position and escape state are fields shared by
 * these methods. getPrefixes, getOffsets and createStreams start the scan on first use and then
 * reuse its result.
 */
package de.cybenix.rdf.partition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.turtle.TurtleParser;

import de.cybenix.io.BufferedStreams;

public class TurtleFile implements PartitionableRdfFile {

    /**
     * Filled only by the scan: the raw text of each directive in file order, each followed by
     * "\r\n".
     */
    private final StringBuilder prefixes = new StringBuilder();
    private final File file;
    /**
     * Number of statement-ending dots between recorded offsets; directives and comments never
     * count. It stays 1000 unless the three-argument constructor sets it.
     */
    private long linesPerPartition = 1000;
    private final long partitionCount;
    /**
     * The most recent byte read. The skip helpers update it too, leaving it on the literal's
     * closing quote, so the main loop's end-of-input test sees a non-negative value.
     */
    private int currentByte;
    /**
     * Set after a backslash inside a literal, so the following byte is taken as content; in
     * 'it\'s' the quote after the backslash does not close the literal.
     */
    private boolean escaped = false;
    private boolean atLineStart = true;
    /**
     * Bytes read so far, raised by hand at each read that is kept. Bytes that are peeked and then
     * put back with reset are not added, so recorded offsets are positions in the file.
     */
    private long bytesRead = 0L;
    private List<Long> offsets = null;

    public TurtleFile(File file, long linesPerPartition, long partitionCount) {

        this.file = file;
        this.linesPerPartition = linesPerPartition;
        this.partitionCount = partitionCount;
    }

    public TurtleFile(File file, long partitionCount) {

        this.file = file;
        this.partitionCount = partitionCount;
    }

    /**
     * Runs the scan if it has not run yet, because the directive text exists only as a by-product
     * of scanning.
     */
    public String getPrefixes() {

        if (offsets == null) {
            offsets = loadOffsets();
        }
        return prefixes.toString();
    }

    public boolean hasDuplicateNamespaces() {
        final TurtleParser parser = new TurtleParser();
        Map<String, Long> map = new HashMap<String, Long>();
        // NamespaceCounter receives one handleNamespace call per declared prefix. A prefix
        // declared twice, even with the same IRI, counts as a duplicate.
        parser.setRDFHandler(new NamespaceCounter(this, map));
        // Only the collected directives are parsed, not the whole file's statements.
        try {
            // The file's URI is the base for relative IRIs in the directives; an IOException is
            // rethrown unchecked.
            parser.parse(new StringReader(getPrefixes()), file.toURI().toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        return map.entrySet()
                .stream()
                .anyMatch(e -> e.getValue() > 1L);
    }

    public List<Long> getOffsets() {
        if (offsets == null) {
            offsets = loadOffsets();
        }
        return offsets;
    }

    private List<Long> loadOffsets() {
        if (!FilenameUtils.getExtension(file.toString()).equals("ttl")) {
            throw new IllegalArgumentException("Given file " + file + " is not an RDF file in Turtle format.");
        }

        try {
            try (InputStream stream = BufferedStreams.openBuffered(file.toPath())) {
                // scanOffsets both stores its list in the offsets field and returns it. It calls
                // mark and reset, so the stream given to it must support them; the file is closed
                // once the scan finishes.
                return scanOffsets(stream);
            }
        } catch (IOException e1) {
            throw new IllegalStateException(e1);
        }
    }

    private List<Long> scanOffsets(InputStream stream) throws IOException {
        long lineCount = 0;
        // Offset 0 always opens the first partition; each later entry is the position just after
        // every linesPerPartition-th statement end.
        offsets = new ArrayList<>();
        offsets.add(0L);

        do {
            currentByte = stream.read();
            bytesRead += 1;
            // Whitespace reaches neither switch and leaves atLineStart unchanged, so indentation
            // and blank lines before a directive are allowed.
            if (currentByte == ' ' || currentByte == '\n' || currentByte == '\r') {
                continue;
            }
            if (atLineStart) {
                switch (currentByte) {
                    // An @-directive is copied up to its IRI's '>' and then up to the terminating
                    // '.', so the stored text includes the dot; it is not counted as a statement.
                    case 64: // @
                        ByteArrayOutputStream directive = new ByteArrayOutputStream();
                        directive.write(currentByte);
                        do {
                            currentByte = stream.read();
                            directive.write(currentByte);
                            bytesRead += 1;
                        } while (currentByte != 62); // >

                        do {
                            currentByte = stream.read();
                            directive.write(currentByte);
                            bytesRead += 1;
                        } while (currentByte != 46); // .

                        atLineStart = true;
                        prefixes.append(directive.toString(StandardCharsets.UTF_8)).append("\r\n");
                        continue;
                    case 66:// B
                    case 80:// P
                    case 98:// b
                    case 112:// p
                        directive = new ByteArrayOutputStream();
                        // PREFIX and BASE are matched case-insensitively by reading the remaining
                        // five or three letters after a mark. On a mismatch, reset returns to the
                        // byte after the first letter and the loop continues with atLineStart
                        // still set, so only that letter is consumed.
                        if (Character.toLowerCase(currentByte) == 'p') {
                            directive.write(currentByte);
                            stream.mark(5);
                            for (int i = 0; i < 5; i++) {
                                currentByte = stream.read();
                                directive.write(currentByte);
                            }
                            if (!directive.toString(StandardCharsets.UTF_8).equalsIgnoreCase("prefix")) {
                                // reset
                                stream.reset();
                                continue;
                            }
                            bytesRead += 5;
                        } else {
                            directive.write(currentByte);
                            stream.mark(3);
                            for (int i = 0; i < 3; i++) {
                                currentByte = stream.read();
                                directive.write(currentByte);
                            }
                            if (!directive.toString(StandardCharsets.UTF_8).equalsIgnoreCase("base")) {
                                // reset
                                stream.reset();
                                continue;
                            }
                            bytesRead += 3;
                        }
                        // we're in a "PREFIX" or "BASE" directive - scan up to the >
                        while (currentByte != 62) {
                            currentByte = stream.read();
                            directive.write(currentByte);
                            bytesRead += 1;
                        }
                        prefixes.append(directive.toString(StandardCharsets.UTF_8)).append("\r\n");
                        atLineStart = true;
                        continue;
                    default:
                        break;
                }
            }
            // Any other byte at a line start, apart from a comment's '#', means the scan is inside
            // a statement.
            atLineStart = atLineStart && currentByte == '#';
            switch (currentByte) {
                case 46: // .
                    // what are we? Is this a . attached to a decimal or a . terminating the clause?
                    stream.mark(1);
                    currentByte = stream.read();
                    // In 1.5 the peek sees '5', the stream is reset, and the dot stays part of the
                    // number; in <c> .\n the peek sees '\n', which is consumed together with the
                    // dot.
                    if (currentByte == ' '
                            || currentByte == '\n'
                            || currentByte == '\r'
                            || currentByte < 0) {
                        // we're at the end of the statement
                        atLineStart = true;
                        lineCount++;
                        // With linesPerPartition 2, offsets follow the 2nd, 4th and 6th statement
                        // ends. bytesRead still excludes the peeked byte, so in "<a> <b> <c> .\n"
                        // the dot at index 12 yields offset 13.
                        if (lineCount % linesPerPartition == 0) {
                            offsets.add(bytesRead);
                        }
                        bytesRead += 1;
                        break;
                    }
                    stream.reset();
                    break;
                case 35: // #
                    // we are in a comment - scan to the end of the line
                    do {
                        currentByte = stream.read();
                        bytesRead += 1;
                    } while (currentByte != 10 && currentByte != 13 && currentByte >= 0);
                    break;
                case 92: // \
                    // escaped character - skip
                    currentByte = stream.read();
                    bytesRead += 1;
                    break;
                case 34: // "
                    // is it a long literal?
                    stream.mark(2);
                    currentByte = stream.read();
                    if (currentByte == 34) {
                        // one more
                        currentByte = stream.read();
                        if (currentByte == 34) {
                            // yes, long literal with ", scan until """
                            bytesRead += 2;
                            skipDoubleQuotedLongLiteral(stream);
                            break;
                        }
                        // no, we have "", which is an empty literal
                        stream.reset();
                        skipDoubleQuotedLiteral(stream);
                        break;
                    }
                    // no, one single ". Skip over up to the next "
                    stream.reset();
                    skipDoubleQuotedLiteral(stream);
                    break;
                case 39: // '
                    // is it a long literal?
                    stream.mark(2);
                    currentByte = stream.read();
                    if (currentByte == 39) {
                        // one more
                        currentByte = stream.read();
                        if (currentByte == 39) {
                            // yes, long literal with ', scan until '''
                            bytesRead += 2;
                            skipSingleQuotedLongLiteral(stream);
                            break;
                        }
                        // no, we have '', which is an empty literal
                        stream.reset();
                        skipSingleQuotedLiteral(stream);
                        break;
                    }
                    // no, we have a single ' only, which is a literal
                    stream.reset();
                    skipSingleQuotedLiteral(stream);
                    break;
                case 60:// <
                    // URI, skip to >
                    do {
                        currentByte = stream.read();
                        bytesRead += 1;
                    } while (currentByte != 62);

                default:
            }
        } while (currentByte >= 0);
        return offsets;
    }

    /**
     * Reads past a '...' literal to the first unescaped quote, leaving currentByte on it. A raw LF
     * inside throws IllegalStateException that carries the byte count.
     */
    private void skipSingleQuotedLiteral(InputStream stream) throws IOException {
        do {
            currentByte = stream.read();
            bytesRead += 1;
            if (escaped) {
                escaped = false;
                continue;
            }

            if (currentByte == 39) {
                // end of literal
                break;
            }
            if (currentByte == 92) {
                // escaped character
                escaped = true;
                continue;
            }

            if (currentByte == 10) {
                // we are at the end of the line
                throw new IllegalStateException("New line character not allowed in literals that do not use \"\"\" or '''. Current byte: " + bytesRead);
            }
        } while (currentByte >= 0);
    }

    private void skipDoubleQuotedLiteral(InputStream stream) throws IOException {
        do {
            currentByte = stream.read();
            bytesRead += 1;
            if (escaped) {
                escaped = false;
                continue;
            }

            if (currentByte == 34) {
                // end of literal
                break;
            }
            if (currentByte == 92) {
                // escaped character
                escaped = true;
                continue;
            }

            if (currentByte == 10) {
                // we are at the end of the line
                throw new IllegalStateException("New line character not allowed in literals that do not use \"\"\" or '''. Current byte: " + bytesRead);
            }
        } while (currentByte >= 0);
    }

    /**
     * Reads past a '''...''' literal, in which newlines are allowed. Each quote triggers a
     * two-byte peek, and only ''' ends the scan, adding the two extra quotes to bytesRead. A lone
     * ' or '' is put back, so '''a''b''' runs on to its final three quotes.
     */
    private void skipSingleQuotedLongLiteral(InputStream stream) throws IOException {
        do {
            currentByte = stream.read();
            bytesRead += 1;
            if (escaped) {
                escaped = false;
                continue;
            }

            if (currentByte == 39) {
                // one more
                stream.mark(2);
                currentByte = stream.read();
                if (currentByte == 39) {
                    // two more
                    currentByte = stream.read();
                    if (currentByte == 39) {
                        // end of long literal
                        bytesRead += 2;
                        break;
                    }
                    // '' in long literal
                    stream.reset();
                    continue;
                }
                // single ' in long literal
                stream.reset();
                continue;
            }
            if (currentByte == 92) {
                // \, escaped character
                escaped = true;
                continue;
            }
        } while (currentByte >= 0);
    }

    /**
     * Same scheme as the single-quoted long literal, with '"' as the delimiter; escapes are
     * honoured, so \" never starts a closing run.
     */
    private void skipDoubleQuotedLongLiteral(InputStream stream) throws IOException {
        do {
            currentByte = stream.read();
            bytesRead += 1;
            if (escaped) {
                escaped = false;
                continue;
            }

            if (currentByte == 34) {
                // one more
                stream.mark(2);
                currentByte = stream.read();
                if (currentByte == 34) {
                    // two more
                    currentByte = stream.read();
                    if (currentByte == 34) {
                        // end of long literal
                        bytesRead += 2;
                        break;
                    }
                    // "" in long literal
                    stream.reset();
                    continue;
                }
                // single " in long literal
                stream.reset();
                continue;
            }
            if (currentByte == 92) {
                // \, escaped character
                escaped = true;
                continue;
            }
        } while (currentByte >= 0);
    }

    @Override
    public List<Supplier<InputStream>> createStreams() {

        // Uses cached offsets when present. Otherwise the scan runs here, which also fills the
        // prefix text passed below, so every partition starts with all directives.
        List<Long> offsets = this.offsets;
        if (offsets == null) {
            offsets = loadOffsets();
        }
        return new RdfPartitionStreams(
                file,
                (int) partitionCount,
                offsets,
                prefixes.toString()
        ).createStreams();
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

        // Every partition gets the same directive block up front, so a prefix declared twice, or
        // more than one base, could not keep its position-dependent meaning. Either case makes the
        // file unsplittable; both checks start the scan if needed.
        return !hasDuplicateNamespaces() && !hasMultipleBases();
    }

    private boolean hasMultipleBases() {

        return countBases() > 1;
    }

    private int countBases() {

        // Counts whitespace-separated tokens equal to "@base" or to any casing of "base". For
        // example, "@base <a> .\r\nBASE <b>" gives the tokens @base, <a>, ., BASE and <b>, so the
        // count is 2 and hasMultipleBases is true.
        String[] tokens = getPrefixes().split("\\s+");
        int count = 0;
        for (String token : tokens) {
            if (token.equals("@base") || token.equalsIgnoreCase("base")) {
                count++;
            }
        }
        return count;
    }
}
