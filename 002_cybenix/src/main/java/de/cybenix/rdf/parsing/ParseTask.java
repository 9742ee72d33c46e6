/*
 * Parses one input stream with RDF4J and turns each statement into an IriTriple of strings,
 * written into buffers borrowed from the owner's pool. A full buffer goes to the owner's queue
 * executor and a fresh one is taken, blocking while none are free; endRDF hands over the last one.
 * RDF-star quoted triples are flattened into a blank node plus reification statements. The result
 * carries the namespaces seen and any exception instead of throwing it.
 */
package de.cybenix.rdf.parsing;

import de.cybenix.rdf.core.model.IriTriple;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.eclipse.rdf4j.model.Statement;
import org.eclipse.rdf4j.model.Triple;
import org.eclipse.rdf4j.model.ValueFactory;
import org.eclipse.rdf4j.rio.ParserConfig;
import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.RDFHandler;
import org.eclipse.rdf4j.rio.RDFParser;
import org.eclipse.rdf4j.rio.Rio;
import org.eclipse.rdf4j.rio.helpers.BasicParserSettings;

class ParseTask implements Callable, RDFHandler {

    private final Supplier<InputStream> inputSupplier;
    private final RDFFormat format;
    private ArrayBlockingQueue<IriTriple> buffer;
    /**
     * Read by BNodeValueFactory to number generated blank nodes, giving labels such as 3_0 and 3_1
     * in partition 3.
     */
    final AtomicLong blankNodeCounter;
    final int partitionId;
    private final Map<String, String> namespaces;
    private final String sourceName;
    final ParallelStatementParser owner;

    public ParseTask(ParallelStatementParser owner, String sourceName, int partitionId, RDFFormat format, Supplier inputSupplier) {
        this.owner = owner;
        this.blankNodeCounter = new AtomicLong(0);
        this.namespaces = new HashMap<>(500);
        this.sourceName = sourceName;
        this.partitionId = partitionId;
        this.format = format;
        this.inputSupplier = inputSupplier;
    }

    private ValueFactory createValueFactory() {
        return new BNodeValueFactory(this);
    }

    private void enqueue(IriTriple iriTriple) {
        buffer.add(iriTriple);
        // The buffer is swapped as soon as the 50,000th item is added, so add never meets a full
        // buffer.
        if (buffer.remainingCapacity() == 0) {
            ArrayBlockingQueue<IriTriple> full = this.buffer;
            owner.queueExecutor.submit(() -> owner.recycleBuffer(full));
            try {
                // Blocks until a queue thread returns a drained buffer, which holds parsing to the
                // consumers' pace.
                buffer = owner.bufferPool.take();
            } catch (InterruptedException e) {
                // The full buffer is already handed over, so the failure path must not recycle it
                // again.
                buffer = null;
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void startRDF() {
    }

    @Override
    public void endRDF() {
        // The last buffer is usually only partly filled and is handed over whatever its size.
        owner.queueExecutor.submit(() -> owner.recycleBuffer(buffer));
    }

    @Override
    public void handleNamespace(String prefix, String uri) {
        // Stored URI to prefix, the reverse of the handler's argument order, so one prefix bound
        // to two URIs keeps both entries.
        namespaces.put(uri, prefix);
    }

    @Override
    public void handleStatement(Statement statement) {
        String subject;
        String predicate = statement.getPredicate().toString();
        if (statement.getSubject().isTriple()) {
            subject = encodeTriple((Triple) statement.getSubject());
        } else {
            subject = statement.getSubject().toString();
        }
        String object;
        if (statement.getObject().isTriple()) {
            object = encodeTriple((Triple) statement.getObject());
        } else {
            object = statement.getObject().toString();
        }
        enqueue(IriTriple.of(subject, predicate, object));
    }

    // Emits the quoted triple plus its reification and returns the blank node standing for it
    private String encodeTriple(Triple t) {
        String subject;
        String predicate = t.getPredicate().toString();
        // Nested quoted triples are encoded first, so their statements are enqueued before the
        // enclosing one. For << :a :b :c >> :d :e this method enqueues (:a :b :c) and four
        // reification statements on _:X, then handleStatement adds (_:X :d :e), six in all.
        if (t.getSubject().isTriple()) {
            subject = encodeTriple((Triple) t.getSubject());
        } else {
            subject = t.getSubject().toString();
        }
        String object;
        if (t.getObject().isTriple()) {
            object = encodeTriple((Triple) t.getObject());
        } else {
            object = t.getObject().toString();
        }

        IriTriple iriTriple = IriTriple.of(subject, predicate, object);
        enqueue(iriTriple);

        String blankTripleNode = blankNodeFor(t);
        enqueue(IriTriple.of(blankTripleNode, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", "http://www.w3.org/1999/02/22-rdf-syntax-ns#Statement"));
        enqueue(IriTriple.of(blankTripleNode, "http://www.w3.org/1999/02/22-rdf-syntax-ns#subject", iriTriple.getSubject()));
        enqueue(IriTriple.of(blankTripleNode, "http://www.w3.org/1999/02/22-rdf-syntax-ns#predicate", iriTriple.getPredicate()));
        enqueue(IriTriple.of(blankTripleNode, "http://www.w3.org/1999/02/22-rdf-syntax-ns#object", iriTriple.getObject()));

        return blankTripleNode;
    }

    private String blankNodeFor(Triple t) {
        // The label is derived from the triple's text, so the same quoted triple yields the same
        // blank node wherever it appears, across partitions too.
        String encodedNameEntry = new String(Base64.getEncoder().encode(t.toString().getBytes(StandardCharsets.UTF_8)));
        return "_:" + encodedNameEntry;
    }

    @Override
    public void handleComment(String comment) {
    }

    public ParseResult parse() {
        try {
            // Taken before parsing so enqueue always has a buffer; blocks while every pool buffer
            // is in use.
            buffer = owner.bufferPool.take();
            RDFParser rdfParser = Rio.createParser(format);
            rdfParser.setValueFactory(createValueFactory());
            rdfParser.setRDFHandler(this);
            ParserConfig config = new ParserConfig();
            // With this setting the parser keeps the blank node labels written in the input
            // instead of generating its own.
            config.set(BasicParserSettings.PRESERVE_BNODE_IDS, true);
            config.set(BasicParserSettings.VERIFY_URI_SYNTAX, owner.validateUris);
            config.set(BasicParserSettings.VERIFY_DATATYPE_VALUES, owner.validateUris);
            config.set(BasicParserSettings.VERIFY_LANGUAGE_TAGS, owner.validateUris);
            config.set(BasicParserSettings.VERIFY_RELATIVE_URIS, owner.validateUris);
            config.set(BasicParserSettings.FAIL_ON_UNKNOWN_DATATYPES, owner.validateUris);
            config.set(BasicParserSettings.FAIL_ON_UNKNOWN_LANGUAGES, owner.validateUris);
            rdfParser.setParserConfig(config);
            rdfParser.setParseErrorListener(new LoggingParseErrorListener());
            try (InputStream in = inputSupplier.get()) {
                rdfParser.parse(in);
            }
        } catch (Exception e) {
            // A buffer still held is drained and returned here on this thread; it is null when
            // enqueue had already handed it over before being interrupted.
            if (buffer != null)
                owner.recycleBuffer(buffer);
            // Returning the error instead of throwing lets collectResults log every failed source
            // and apply failOnError itself.
            return new ParseResult(sourceName, namespaces, e);
        }
        return new ParseResult(sourceName, namespaces);
    }

    @Override
    public Object call() {
        return parse();
    }
}
