/*
 * Fixes the item type to IriTriple and makes every task a ParseTask, leaving processItem and
 * onParsingComplete to subclasses; validateUris switches the parser's URI, datatype and language
 * checks on or off.
 */
package de.cybenix.rdf.parsing;

import de.cybenix.rdf.core.model.IriTriple;
import de.cybenix.rdf.parsing.input.RdfInput;
import de.cybenix.rdf.split.SplittableSource;

import java.io.InputStream;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.eclipse.rdf4j.rio.RDFFormat;

public abstract class ParallelStatementParser extends AbstractParallelParser<IriTriple> {
    final boolean validateUris;

    public ParallelStatementParser(Collection<RdfInput> sources, Collection<SplittableSource> dumps, int parseThreads, int queueThreads, boolean validateUris, boolean failOnError) {
        super(sources, dumps, parseThreads, queueThreads, failOnError);
        this.validateUris = validateUris;
    }

    @Override
    protected Callable<ParseResult> createTask(String sourceName, int partitionId, RDFFormat format, Supplier<InputStream> inputSupplier) {
        // Also called from the super constructor before validateUris is assigned; ParseTask only
        // stores the owner here and reads the flag once parse runs.
        return new ParseTask(this, sourceName, partitionId, format, inputSupplier);
    }
}
