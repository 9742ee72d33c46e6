package de.cybenix.rdf.parse;

import com.google.common.base.CharMatcher;

import de.cybenix.core.index.triples.StringTriple;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.input.source.RDFInput;
import de.cybenix.parsing.ParserFactory;
import de.cybenix.rdf.partition.PartitionableRdfFile;

import java.util.Collection;

/**
 * Removes all NULL characters ("U+0000") from the subject, predicate and object of every parsed triple and logs a
 * warning for each affected string.
 */
public abstract class NullCharStrippingParser extends StatementBatchParser {
    private final CharMatcher nulMatcher = CharMatcher.is('\u0000');

    public NullCharStrippingParser(Collection<RDFInput> singleThreadFiles,
                                   Collection<PartitionableRdfFile> rdfDumps,
                                   ParserFactory parserFactory,
                                   int parseThreads, int writeThreads,
                                   boolean verifyData,
                                   boolean failOnError) {
        super(singleThreadFiles, rdfDumps, parserFactory, parseThreads, writeThreads, verifyData, failOnError);
    }

    @Override
    protected void sanitize(StringTriple t) {
        stripNul(t.getSubject());
        t.set(stripNul(t.getSubject()),
                stripNul(t.getPredicate()),
                stripNul(t.getObject()));
    }

    private String stripNul(String input) {
        if (nulMatcher.matchesAnyOf(input)) {
            String readableRepresentation = input.replace("\u0000", "[NUL]");
            LogContext.current().warn(String.format("Removing UTF-8 NULL characters from string: %s", readableRepresentation));
            return nulMatcher.removeFrom(input);
        } else
            return input;
    }
}
