/*
 * Parses one input stream with an RDF4J parser and feeds every statement, as a string triple, into
 * buffers borrowed from the owning parser's pool. parse takes a first buffer, configures the
 * parser from the owner's settings and registers this object as handler. handleStatement converts
 * each statement, addStatement sanitizes it and swaps a full buffer for a fresh one, and endRDF
 * hands the last buffer to the write executor. Failures come back inside the ParseResult rather
 * than as exceptions.
 */
package de.cybenix.rdf.parse;

import de.cybenix.core.index.triples.StringTriple;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.apache.commons.io.input.UnsynchronizedBufferedReader;
import org.eclipse.rdf4j.model.Statement;
import org.eclipse.rdf4j.model.Triple;
import org.eclipse.rdf4j.model.ValueFactory;
import org.eclipse.rdf4j.rio.ParserConfig;
import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.RDFHandler;
import org.eclipse.rdf4j.rio.RDFParser;
import org.eclipse.rdf4j.rio.helpers.BasicParserSettings;
import org.eclipse.rdf4j.rio.helpers.XMLParserSettings;

class ParseTask implements Callable, RDFHandler {
    private final Supplier<InputStream> inputSupplier;
    private final RDFFormat format;
    private ArrayBlockingQueue<StringTriple> batch;
    /**
     * BlankNodeValueFactory combines this counter with taskIndex to name blank nodes created
     * without an ID, giving 3_0, 3_1 and so on for task 3, so generated IDs differ between tasks.
     */
    final AtomicLong blankNodeCounter;
    final int taskIndex;
    private final Map<String, String> namespaces;
    private final String sourceName;
    final StatementBatchParser owner;

    public ParseTask(StatementBatchParser owner, String sourceName, int taskIndex, RDFFormat format, Supplier inputSupplier) {
        this.owner = owner;
        this.blankNodeCounter = new AtomicLong(0L);
        // Keyed by namespace IRI with the prefix as value, and returned to the owner in the
        // ParseResult.
        this.namespaces = new HashMap<>(500);
        this.sourceName = sourceName;
        this.taskIndex = taskIndex;
        this.format = format;
        this.inputSupplier = inputSupplier;
    }

    private ValueFactory createValueFactory() {
        return new BlankNodeValueFactory(this);
    }

    private void addStatement(StringTriple statement) {
        owner.sanitize(statement);
        batch.add(statement);
        // After the 50,000th item the buffer is full. It goes whole to a write thread, and this
        // task blocks on take until a pooled buffer is free, which keeps parsing from running
        // ahead of writing.
        if (batch.remainingCapacity() == 0) {
            ArrayBlockingQueue<StringTriple> recentBatch = batch;
            owner.writeExecutor.submit(() -> owner.submitBatch(recentBatch));
            try {
                batch = owner.batchQueue.take();
            } catch (InterruptedException e) {
                // The full batch is already handed over, so the failure path must not return it
                // again.
                batch = null;
                throw new RuntimeException(e);
            }
        }
    }


    @Override
    public void startRDF() {

    }

    @Override
    public void endRDF() {
        // Hands over the last buffer, which may be partly filled or empty, so its items are
        // written and the buffer returns to the pool.
        owner.writeExecutor.submit(() -> owner.submitBatch(batch));
    }

    @Override
    public void handleNamespace(String prefix, String uri) {
        namespaces.put(uri, prefix);
    }

    @Override
    public void handleStatement(Statement st) {

        // Only subject, predicate and object are kept, each in its toString form; the statement's
        // context is not used.
        String predicate = st.getPredicate().toString();
        String subject;
        if (st.getSubject().isTriple()) {
            subject = addTriple((Triple) st.getSubject());
        } else
            subject = st.getSubject().toString();

        String object;
        if (st.getObject().isTriple()) {
            object = addTriple((Triple) st.getObject());
        } else
            object = st.getObject().toString();

        addStatement(StringTriple.of(subject, predicate, object));
    }

    /**
     * Writes a quoted triple as itself plus four reification statements on a blank node, and
     * returns that node's ID to stand in for the triple. Nested quoted triples are handled first
     * by recursion. For example, << :a :b :c >> :d :e yields :a :b :c, then rdf:type, rdf:subject,
     * rdf:predicate and rdf:object statements on node N, and finally N :d :e.
     */
    private String addTriple(Triple triple) {
        String predicate = triple.getPredicate().toString();
        String subject;
        if (triple.getSubject().isTriple()) {
            subject = addTriple((Triple) triple.getSubject());
        } else
            subject = triple.getSubject().toString();
        String object;
        if (triple.getObject().isTriple()) {
            object = addTriple((Triple) triple.getObject());
        } else
            object = triple.getObject().toString();
        StringTriple statement = StringTriple.of(subject, predicate, object);
        addStatement(statement);

        String blankNode = blankNodeId(triple);
        addStatement(StringTriple.of(blankNode, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                "http://www.w3.org/1999/02/22-rdf-syntax-ns#Statement"));
        addStatement(StringTriple.of(blankNode, "http://www.w3.org/1999/02/22-rdf-syntax-ns#subject", statement.getSubject()));
        addStatement(StringTriple.of(blankNode, "http://www.w3.org/1999/02/22-rdf-syntax-ns#predicate", statement.getPredicate()));
        addStatement(StringTriple.of(blankNode, "http://www.w3.org/1999/02/22-rdf-syntax-ns#object", statement.getObject()));
        return blankNode;
    }

    private String blankNodeId(Triple triple) {
        // The ID is the Base64 form of the triple's text, so the same quoted triple yields the
        // same node ID in any task or position.
        return "_:" + new String(Base64.getEncoder().encode(triple.toString().getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public void handleComment(String comment) {

    }

    public ParseResult parse() {

        try {
            // A buffer is taken before parsing starts, so addStatement always has one to fill; if
            // all pooled buffers are in use, the task waits here.
            batch = owner.batchQueue.take();
            RDFParser parser = owner.parserFactory.createParser(format);
            parser.setValueFactory(createValueFactory());
            parser.setRDFHandler(this);
            ParserConfig config = new ParserConfig();
            // Blank node IDs written in the source are kept; only unnamed ones are generated by
            // BlankNodeValueFactory.
            config.set(BasicParserSettings.PRESERVE_BNODE_IDS, true);
            // The single verifyData flag switches all of these checks on or off together.
            config.set(BasicParserSettings.VERIFY_URI_SYNTAX, owner.verifyData);
            config.set(BasicParserSettings.VERIFY_DATATYPE_VALUES, owner.verifyData);
            config.set(BasicParserSettings.VERIFY_LANGUAGE_TAGS, owner.verifyData);
            config.set(BasicParserSettings.VERIFY_RELATIVE_URIS, owner.verifyData);
            config.set(BasicParserSettings.FAIL_ON_UNKNOWN_DATATYPES, owner.verifyData);
            config.set(BasicParserSettings.FAIL_ON_UNKNOWN_LANGUAGES, owner.verifyData);
            // XML input may contain a DOCTYPE declaration, but external general and parameter
            // entities are not loaded, and secure processing is on.
            config.set(XMLParserSettings.DISALLOW_DOCTYPE_DECL, false);
            config.set(XMLParserSettings.EXTERNAL_GENERAL_ENTITIES, false);
            config.set(XMLParserSettings.EXTERNAL_PARAMETER_ENTITIES, false);
            config.set(XMLParserSettings.SECURE_PROCESSING, true);



            parser.setParserConfig(config);
            parser.setParseErrorListener(new ParseErrorLogger());
            try (InputStream inputStream = inputSupplier.get()) {
                // The four line-based text formats are decoded as UTF-8 through an unsynchronized
                // buffered reader that only this task uses; any other format gets the raw stream.
                // Both use an empty base URI.
                if (format.equals(RDFFormat.TURTLE) || format.equals(RDFFormat.NTRIPLES) ||
                        format.equals(RDFFormat.NQUADS) || format.equals(RDFFormat.TRIG)) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                    UnsynchronizedBufferedReader unsynchronizedBufferedReader =
                            new UnsynchronizedBufferedReader(inputStreamReader);
                    parser.parse(unsynchronizedBufferedReader, "");
                } else
                    parser.parse(inputStream, "");
            }

            return new ParseResult(sourceName, namespaces);
        } catch (Exception e) {
            // The current buffer goes straight back through submitBatch on this thread, so its
            // items are still processed and the pool regains the buffer.
            if (batch != null)
                owner.submitBatch(batch);
            // The error is returned rather than thrown, so awaitParsing can log each failed source
            // and then decide by failOnError.
            return new ParseResult(sourceName, namespaces, e);
        }
    }

    @Override
    public Object call() {
        return parse();
    }
}
