/*
 * Specializes the batch parser to string triples, creating one ParseTask per source. Each task
 * keeps a reference to this parser and reads parserFactory and verifyData only when it runs, after
 * the constructor has set them.
 */
package de.cybenix.rdf.parse;

import de.cybenix.core.index.triples.StringTriple;
import de.cybenix.parsing.ParserFactory;
import de.cybenix.rdf.partition.PartitionableRdfFile;
import de.cybenix.input.source.RDFInput;

import java.io.InputStream;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.eclipse.rdf4j.rio.RDFFormat;

public abstract class StatementBatchParser extends AbstractBatchParser<StringTriple> {

    final ParserFactory parserFactory;
    final boolean verifyData;

    public StatementBatchParser(Collection<RDFInput> singleThreadFiles, Collection<PartitionableRdfFile> rdfDumps,
                                ParserFactory parserFactory,
                                int parseThreads, int writeThreads,
                                boolean verifyData,
                                boolean failOnError) {
        super(singleThreadFiles, rdfDumps, parseThreads, writeThreads, failOnError);
        this.parserFactory = parserFactory;
        this.verifyData = verifyData;
    }

    @Override
    protected Callable<ParseResult> createTask(String sourceString, int index, RDFFormat format, Supplier<InputStream> inputSupplier) {
        return new ParseTask(this, sourceString, index, format, inputSupplier);
    }

    /**
     * Called by every ParseTask on each triple before it enters a buffer, on the parse threads, so
     * implementations may run concurrently.
     */
    protected abstract void sanitize(StringTriple t);
}
