/*
 * Replaces Turtle IRI reading so that IRIs whose text reaches the shortener's maximum length
 * threshold are shortened and stored by it, while shorter IRIs take the usual checked path.
 * parseURI collects characters into a reused buffer. Once the threshold length is reached it
 * switches to finishIri, which reads up to the closing bracket and builds the IRI from the
 * shortened string.
 */
package de.cybenix.rdf.parse;

import de.cybenix.shortening.StoringShortener;

import org.eclipse.rdf4j.model.IRI;
import org.eclipse.rdf4j.model.ValueFactory;
import org.eclipse.rdf4j.rio.helpers.BasicParserSettings;
import org.eclipse.rdf4j.rio.turtle.TurtleParser;
import org.eclipse.rdf4j.rio.turtle.TurtleUtil;

/**
 * A Turtle parser that passes IRIs reaching the length threshold of a {@link StoringShortener} through that shortener
 * before creating them with the underlying {@link ValueFactory}.
 */
public class ScopedTurtleParser extends TurtleParser {
    private final StoringShortener resolver;
    private final int expectedLength;
    private final StringBuilder buffer = new StringBuilder();

    public ScopedTurtleParser(StoringShortener resolver, ValueFactory valueFactory) {
        super(valueFactory);
        this.resolver = resolver;
        this.expectedLength = resolver.getMaxLengthThreshold();
    }

    @Override
    protected IRI parseURI() throws java.io.IOException {
        // The builder is shared across calls, so it is emptied at the start of each IRI.
        buffer.setLength(0);
        StringBuilder uriBuf = buffer;
        verifyCharacterOrFail(readCodePoint(), "<");
        boolean openRead = false;
        while (true) {
            final int c = readCodePoint();
            if (c == '>') {
                if (c == '.') {
                    reportError("IRI must not end in a '.'", BasicParserSettings.VERIFY_URI_SYNTAX);
                    openRead = true;
                }
                break;
            } else if (c == -1) {
                throwEOFException();
            }
            if (c == ' ') {
                reportError("IRI included an unencoded space: '" + c + "'",
                        BasicParserSettings.VERIFY_URI_SYNTAX);
                openRead = true;
            }
            uriBuf.append((char) c);
            if (c == '\\') {
                final int n = readCodePoint();
                if (n == -1) {
                    throwEOFException();
                }
                // Escape should be either a 'u' or 'U'
                if (n != 'u' && n != 'U') {
                    reportError("IRI includes string escapes: '\\" + n + "'",
                            BasicParserSettings.VERIFY_URI_SYNTAX);
                    openRead = true;
                }

                uriBuf.append((char) n);
            }

            // With a threshold of 20, once 20 characters of IRI text are buffered the rest is read
            // by finishIri. That path skips the syntax flags, unicode decoding and base resolution
            // below.
            if (uriBuf.length() == expectedLength) {
                return finishIri(uriBuf);
            }
        }
        // When a syntax problem was reported and URI syntax verification is on, null is returned
        // instead of an IRI.
        if (openRead && getParserConfig().get(BasicParserSettings.VERIFY_URI_SYNTAX)) {
            return null;
        }
        String uri = uriBuf.toString();
        // unescape unicode escapes
        try {
            uri = TurtleUtil.decodeString(uri);
        } catch (IllegalArgumentException e) {
            reportError(e.getMessage(), BasicParserSettings.VERIFY_DATATYPE_VALUES);
        }
        return super.resolveURI(uri);
    }

    /**
     * Reads the rest of the IRI without checks and throws an EOF error if input ends before '>'.
     * The IRI is built directly through valueFactory, not resolveURI, so its value is exactly what
     * shortenAndStore returned.
     */
    private IRI finishIri(StringBuilder builder) throws java.io.IOException {
        int n;
        while (true) {
            n = readCodePoint();
            if (n == '>') {
                break;
            } else if (n == -1) {
                throwEOFException();
            } else if (n == '\\') {
                n = readCodePoint();
                // the backslash is dropped, only the escaped character is appended
            }
            builder.append((char) n);
        }
        String iri = builder.toString();
        String shortenedIri = resolver.shortenAndStore(iri);
        return valueFactory.createIRI(shortenedIri);
    }
}
