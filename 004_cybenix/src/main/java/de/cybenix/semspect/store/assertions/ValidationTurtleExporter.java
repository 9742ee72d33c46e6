/*
 * Writes validation findings to a file as Turtle RDF. The constructor opens the output, registers
 * prefixes and writes the fixed vocabulary from Vocabulary. After that, the overridden report
 * hooks of ErrorCandidateCollector add statements. Each hook first resolves its class and property
 * to IRIs through forEachPair, then names the pair with a deterministic IRI, so reports on the
 * same pair and kind share one subject. Reports about single individuals also fetch the
 * individual's classes and labels from the exploration store and the dictionary. All hooks share
 * the writer and the stream, which stay open until terminate finishes the document and closes the
 * file.
 */
package de.cybenix.semspect.store.assertions;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.core.index.triples.StringTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.rdf.DataType;
import de.cybenix.rdf2.RdfSupport;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.semspect.store.exploration.ExplorationManager;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import org.eclipse.rdf4j.model.IRI;
import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.model.Resource;
import org.eclipse.rdf4j.model.Value;
import org.eclipse.rdf4j.model.ValueFactory;
import org.eclipse.rdf4j.model.vocabulary.RDF;
import org.eclipse.rdf4j.model.vocabulary.RDFS;
import org.eclipse.rdf4j.rio.turtle.TurtleWriter;

public class ValidationTurtleExporter extends ErrorCandidateCollector {
    /**
     * init opens this path once; Files.newOutputStream with no options creates the file or
     * truncates an existing one.
     */
    private final Path outputPath;
    private TurtleWriter writer;
    /**
     * Held apart from the writer so closeOutput can close the file after endRDF or after a
     * failure; it is null until init opens it.
     */
    private OutputStream out;

    private static final ValueFactory factory = RdfSupport.VALUE_FACTORY;

    /**
     * Starts at 1, so the first numbered error-candidate IRI ends in "-1", and each later call
     * takes the next number.
     */
    private final AtomicLong candidateCounter = new AtomicLong(1L);
    /**
     * Maps numeric ids to IRI strings and back, for individuals and for the classes found in
     * addTypes.
     */
    private final CompactDictionary dictionary;


    /**
     * init runs here, so building the exporter already creates the output file and writes the
     * header; an I/O failure reaches the caller as a RuntimeException.
     */
    public ValidationTurtleExporter(ExplorationManager exploration, AssertionThresholds thresholds, Path outputPath) {
        super(exploration, thresholds);
        dictionary = exploration.getDictionary();
        this.outputPath = outputPath;
        init();
    }

    private void init() {
        try {
            this.out = Files.newOutputStream(outputPath);
            this.writer = new TurtleWriter(out);
            // startRDF opens the document and comes before the namespace and statement calls
            // below.
            this.writer.startRDF();

            // Prefixes are registered before any statement is written, so the writer can shorten
            // IRIs under these namespaces; the validation namespace gets the prefix
            // vendor-validation.
            this.writer.handleNamespace("xsd", "http://www.w3.org/2001/XMLSchema#");
            this.writer.handleNamespace("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
            this.writer.handleNamespace("rdfs", "http://www.w3.org/2000/01/rdf-schema#");
            this.writer.handleNamespace("owl", "http://www.w3.org/2002/07/owl#");
            this.writer.handleNamespace("vendor-validation", Vocabulary.namespace);

            for (StringTriple triple : Vocabulary.vocabularyStatements) {
                IRI subject = factory.createIRI(triple.getSubject());
                IRI predicate = factory.createIRI(triple.getPredicate());
                // An object that starts with "http" becomes an IRI, and anything else becomes a
                // plain literal: the string of OWL.CLASS becomes an IRI, while "Error Candidate"
                // becomes a literal.
                if (triple.getObject().startsWith("http")) {
                    IRI object = factory.createIRI(triple.getObject());
                    addStatement(subject, predicate, object);
                } else {
                    Literal object = factory.createLiteral(triple.getObject());
                    addStatement(subject, predicate, object);
                }
            }
        } catch (IOException e1) {
            RuntimeException failure = new RuntimeException(e1);
            closeOutput(failure);
            throw failure;
        } catch (RuntimeException e1) {
            closeOutput(e1);
            throw e1;
        }
    }

    /**
     * Does nothing when the stream was never opened. With a null failure, as on normal
     * termination, a close error is thrown as UncheckedIOException; otherwise it is added as
     * suppressed, so the original failure stays the one thrown.
     */
    private void closeOutput(RuntimeException failure) {
        if (out == null) return;
        try {
            out.close();
        } catch (IOException e) {
            if (failure == null) throw new UncheckedIOException(e);
            failure.addSuppressed(e);
        }
    }

    /**
     * Always returns a present value built from the property's first label, so forEachPair never
     * skips a pair because of the property side.
     */
    private Optional<IRI> iriOfTerm(PropertyNode propertyNode) {
        String s = propertyNode.getFirstLabel();
        return Optional.of(factory.createIRI(s));
    }

    private Optional<IRI> preferredIri(ClassNode classNode) {
        Optional<String> iri = classNode.getLabels(dictionary).stream()
                .filter(label -> !label.startsWith("_"))
                .min(String::compareTo);

        if (iri.isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.of(factory.createIRI(iri.get()));
        }
    }

    private IRI newErrorCandidateIri() {
        return factory.createIRI(Vocabulary.errorCandidatePrefix + candidateCounter.getAndIncrement());
    }

    private String toIdFragment(String iriString) {
        URI uri = URI.create(iriString);
        String fragment = (uri.getHost() == null ? "" : uri.getHost()) +
                (uri.getPath() == null ? "" : uri.getPath()) +
                (uri.getFragment() == null ? "" : uri.getFragment());
        return fragment.replaceAll("[/. :#]", "-");
    }

    private String toLabelText(String iriString) {
        URI uri = URI.create(iriString);

        // try to provide human-readable labels besides IRIs
        String labels = "";
        var labs = exploration.getLabels(iriString);
        if (labs.isPresent()) {
            labels = labs.get().iterator().next();
        } else if (uri.getFragment() != null) {
            labels = uri.getFragment();
        } else if (uri.getPath() != null) {
            labels = uri.getPath();
        }
        return labels;
    }

    private IRI pairIri(String classIri, String propertyIri, PropertyKind kind) {
        return factory.createIRI("%s%s-%s-%s".formatted(Vocabulary.namespace, kind.toString(), toIdFragment(classIri), toIdFragment(propertyIri)));
    }

    /**
     * For that same pair with no stored labels, the literal reads "Person - age (data-property)".
     */
    private Value pairLabel(String classIri, String propertyIri, PropertyKind kind) {
        return factory.createLiteral("%s - %s (%s)".formatted(toLabelText(classIri), toLabelText(propertyIri), kind.toString()));
    }

    /**
     * Turns a dictionary id back into its string and uses that string as the individual's IRI.
     */
    private IRI individualIri(long individualId) {
        return factory.createIRI(dictionary.getObjectString(individualId).toString());
    }

    /**
     * Calls the consumer only when both IRIs resolve; otherwise the report writes nothing.
     */
    private void forEachPair(ClassNode classNode, PropertyNode propertyNode, BiConsumer<IRI, IRI> consumer) {
        Optional<IRI> classIri = preferredIri(classNode);
        if (classIri.isEmpty()) return;

        Optional<IRI> propertyIri = iriOfTerm(propertyNode);
        if (propertyIri.isEmpty()) return;

        consumer.accept(classIri.get(), propertyIri.get());
    }

    /**
     * Both overloads build the same statement; IRI objects pick this one, and literals pick the
     * Value one.
     */
    private void addStatement(Resource subject, IRI predicate, Resource object) {
        writer.handleStatement(factory.createStatement(subject, predicate, object));
    }

    private void addStatement(Resource subject, IRI predicate, Value object) {
        writer.handleStatement(factory.createStatement(subject, predicate, object));
    }

    /**
     * Writes one occurring-datatype literal for each datatype, using its toString. Two or more
     * types also mark the pair as a mixed-datatype error candidate, and an empty set writes
     * nothing.
     */
    @Override
    protected void reportClassValues(ClassNode classNode, PropertyNode propertyNode, PropertyKind kind, Set<DataType> dataTypes) {
        forEachPair(classNode, propertyNode, (classIri, propertyIri) -> {
            IRI pairIri = pairIri(classIri.toString(), propertyIri.toString(), kind);
            for (DataType dataType : dataTypes) {
                addStatement(pairIri, Vocabulary.occurringDatatype, factory.createLiteral(dataType.toString()));
            }
            if (dataTypes.size() > 1) {
                addStatement(pairIri, RDF.TYPE, Vocabulary.mixedDatatypeErrorCandidate);
            }
        });
    }

    /**
     * Writes one rdfs:label for each label the exploration holds for the term's IRI string, and
     * nothing when it holds none.
     */
    private void addLabels(IRI term) {
        exploration.getLabels(term.toString()).ifPresent(labels -> {
            for (String label : labels) {
                addStatement(term, RDFS.LABEL, factory.createLiteral(label));
            }
        });
    }

    /**
     * Writes the full pair description: a type chosen by kind, a label, links to the class and the
     * property and their stored labels. It then writes three proportions as double literals and
     * four counts as long literals.
     */
    @Override
    protected void reportRatios(ClassNode classNode, PropertyNode propertyNode, PropertyKind kind,
                                double withValueRatio, double withoutValueRatio, double moreThan1ValueRatio,
                                long withValueCount, long withoutValueCount, long moreThan1ValueCount, long instanceCount) {

        forEachPair(classNode, propertyNode, (classIri, propertyIri) -> {
            IRI pairIri = pairIri(classIri.toString(), propertyIri.toString(), kind);
            Value pairLabel = pairLabel(classIri.toString(), propertyIri.toString(), kind);
            switch (kind) {
                case OBJECT_PROPERTY -> addStatement(pairIri, RDF.TYPE, Vocabulary.classObjectPropertyPair);
                case DATA_PROPERTY -> addStatement(pairIri, RDF.TYPE, Vocabulary.classDataPropertyPair);
                // PropertyKind has only the two constants above, so this branch runs only if a new
                // constant is added.
                default -> throw new IllegalStateException();
            }
            addStatement(pairIri, RDFS.LABEL, pairLabel);
            addStatement(pairIri, Vocabulary.classOfPair, classIri);
            addStatement(pairIri, Vocabulary.propertyOfPair, propertyIri);
            addLabels(classIri);
            addLabels(propertyIri);

            addStatement(pairIri, Vocabulary.proportionWithValue, factory.createLiteral(withValueRatio));
            addStatement(pairIri, Vocabulary.proportionWithoutValue, factory.createLiteral(withoutValueRatio));
            addStatement(pairIri, Vocabulary.proportionMoreThan1Value, factory.createLiteral(moreThan1ValueRatio));
            addStatement(pairIri, Vocabulary.numberOfIndividualsWithValue, factory.createLiteral(withValueCount));
            addStatement(pairIri, Vocabulary.numberOfIndividualsWithoutValue, factory.createLiteral(withoutValueCount));
            addStatement(pairIri, Vocabulary.numberOfIndividualsMoreThan1Value, factory.createLiteral(moreThan1ValueCount));
            addStatement(pairIri, Vocabulary.numberOfInstances, factory.createLiteral(instanceCount));
        });
    }

    /**
     * Marks the individual itself as a missing-value error candidate and links it to the pair IRI,
     * the same IRI reportRatios describes for that pair and kind; its classes and labels follow.
     */
    @Override
    protected void reportCount(ClassNode classNode, PropertyNode propertyNode, long individualId, PropertyKind kind) {
        forEachPair(classNode, propertyNode, (classIri, propertyIri) -> {
            IRI pairIri = pairIri(classIri.toString(), propertyIri.toString(), kind);
            IRI individualIri = individualIri(individualId);
            addStatement(individualIri, RDF.TYPE, Vocabulary.missingValueErrorCandidate);
            addStatement(individualIri, Vocabulary.missingProperty, pairIri);
            addTypes(individualIri);
        });
    }

    /**
     * Same shape as reportCount but with the redundant-value type and the redundant-property link;
     * the int id widens to long for individualIri.
     */
    @Override
    protected void reportPair(ClassNode classNode, PropertyNode propertyNode, int individualId, int valueCount, PropertyKind kind) {
        forEachPair(classNode, propertyNode, (classIri, propertyIri) -> {
            IRI pairIri = pairIri(classIri.toString(), propertyIri.toString(), kind);
            IRI errorCandidateIri = newErrorCandidateIri();
            IRI individualIri = individualIri(individualId);
            addStatement(individualIri, RDF.TYPE, Vocabulary.redundantValueErrorCandidate);
            addStatement(individualIri, Vocabulary.redundantProperty, pairIri);
            addTypes(individualIri);
        });
    }

    /**
     * Looks the individual's IRI back up as a subject id and reads its class ids from the class
     * representative index. It writes one rdf:type for each class whose string does not start with
     * "_", then adds the individual's labels.
     */
    private void addTypes(IRI individualIri) {
        // add the types of the individual
        for (long id : exploration.getStore().getClassRepresentativeIndex().getClassSet(dictionary.getId((CharSequence) individualIri.toString(), TripleRole.SUBJECT))) {
            String entry = dictionary.getObjectString(id).toString();
            if (entry.startsWith("_")) continue; // skip blank nodes
            IRI iri = factory.createIRI(entry);
            addStatement(individualIri, RDF.TYPE, iri);
        }
        addLabels(individualIri);
    }


    /**
     * endRDF finishes the document before the stream closes. If endRDF fails, the stream is still
     * closed and close errors are suppressed onto that failure; on success, a close error is
     * thrown unchecked.
     */
    @Override
    protected void terminate() {
        try {
            writer.endRDF();
        } catch (RuntimeException e) {
            closeOutput(e);
            throw e;
        }
        closeOutput(null);
    }
}
