/*
 * Builds an RDF model of the terminology and writes it as Turtle to the output path. The model
 * covers properties with their types, domains, ranges, inverses and sub-properties, and classes
 * with their super classes, plus labels and comments for both. init runs from the constructor and
 * reads the hierarchies, property index and dictionary from the store. export registers a
 * temporary user whose ExplorationManager supplies labels and comments, fills a fresh ModelBuilder
 * property by property and class by class, and writes the model. The user is removed in a finally
 * block even when writing fails.
 */
package de.cybenix.semspect.store.exploration;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.rdf2.RdfSupport;
import de.cybenix.semspect.store.indices.property.PropertyIndex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.rdf4j.model.BNode;
import org.eclipse.rdf4j.model.Resource;
import org.eclipse.rdf4j.model.util.ModelBuilder;
import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.Rio;

public class TboxRdfExporter {
    private final ExplorationStore context;
    private AbstractHierarchy classHierarchy;
    private ClassHierarchy propertyHierarchy;
    private CompactDictionary dictionary;
    private PropertyIndex propertyManager;
    private final Path outputPath;
    /**
     * Assigned only in export, so addAnnotations depends on export having created the user first.
     */
    private ExplorationManager annotations;
    /**
     * A new builder is created on each export, so repeated exports do not accumulate triples.
     */
    private ModelBuilder modelBuilder;

    public TboxRdfExporter(ExplorationStore context, Path outputPath) {
        this.context = context;
        this.outputPath = outputPath;
        init();
    }

    private void init() {
        propertyHierarchy = context.getPropertyHierarchy();
        classHierarchy = context.getClassHierarchy();
        propertyManager = context.getPropertyManager();
        dictionary = context.getDictionary();
    }

    private void addTriple(String s, String p, String o) {
        Resource subject = toResource(s);
        Resource object = toResource(o);
        modelBuilder.add(subject, RdfSupport.VALUE_FACTORY.createIRI(p), object);
    }

    private Resource toResource(String s) {
        // The prefix is stripped before creating the blank node; for example, "_:x" gives a blank
        // node with id "x".
        if (s.startsWith("_:")) {
            return RdfSupport.VALUE_FACTORY.createBNode(s.substring(2));
        } else {
            return RdfSupport.VALUE_FACTORY.createIRI(s);
        }
    }

    private void addTripleWithBNode(String s, String p, BNode o) {
        modelBuilder.add(s, p, o);
    }

    public void export() {
        String userName = "tboxTransformerUser";
        annotations = context.createUser(userName);
        this.modelBuilder = new ModelBuilder();

        for (PropertyNode node : propertyHierarchy.getAllNodeMap().values()) {
            addPropertyAnnotations(node);
            addPropertyTypes(node);
            addSubPropertyChain(node);
            addSubPropertyOf(node);
            addPropertyCharacteristics(node);
        }

        for (ClassNode node : classHierarchy.getNodesByAlias().values()) {
            addClassAnnotations(node);
            addSubClassOfChain(node);
            addSubClassOf(node);
        }

        // try-with-resources closes the writer, and the finally block removes the temporary user
        // afterwards whether or not writing succeeded.
        try (BufferedWriter writer = Files.newBufferedWriter(outputPath)) {
            Rio.write(modelBuilder.build(), writer, RDFFormat.TURTLE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            context.removeUser(userName);
        }
    }

    private void addPropertyAnnotations(PropertyNode node) {
        for (Long id : node.getIds()) {
            addAnnotations(dictionary.getObjectString(id).toString());
        }
    }

    private void addClassAnnotations(ClassNode node) {
        for (Long id : node.getIds()) {
            addAnnotations(dictionary.getObjectString(id).toString());
        }
    }

    private void addAnnotations(String iri) {
        {
            Optional<TreeSet<String>> labels = annotations.getLabels(iri);
            if (labels.isPresent()) {
                for (String label : labels.get()) {
                    // With a String object, ModelBuilder adds the label as a literal, unlike
                    // addTriple, which would turn it into an IRI.
                    modelBuilder.add(iri, "http://www.w3.org/2000/01/rdf-schema#label", label);
                }
            }
        }
        {
            Optional<TreeSet<String>> comments = annotations.getComments(iri);
            if (comments.isPresent()) {
                for (String comment : comments.get()) {
                    modelBuilder.add(iri, "http://www.w3.org/2000/01/rdf-schema#comment", comment);
                }
            }
        }
    }


    private void addSubClassOf(ClassNode node) {
        // Only the first id of the node and the first id of each super node are used, so among
        // equivalent ids one is chosen by iteration order.
        String subIri = dictionary.getTerm(node.getIds().iterator().next(), TripleRole.OBJECT).toString();
        for (ClassNode superNode : node.getSuperNodes()) {
            String objectIri = dictionary.getTerm(superNode.getIds().iterator().next(), TripleRole.OBJECT).toString();
            addTriple(subIri, "http://www.w3.org/2000/01/rdf-schema#subClassOf", objectIri);
        }
    }

    private void addSubClassOfChain(ClassNode node) {
        // All ids of one class node are linked into a cycle through addChain, so each id reaches
        // every other by subClassOf.
        List<String> list = node.getIds().stream().map(id -> dictionary.getTerm(id, TripleRole.OBJECT).toString()).collect(Collectors.toList());
        addChain(list, "http://www.w3.org/2000/01/rdf-schema#subClassOf");
    }


    private void addPropertyCharacteristics(PropertyNode n) {
        // The inverse is linked by the first label of each node, the same identifier that getIri
        // uses.
        n.getInverse().ifPresent(i -> {
            addTriple(getIri(n), "http://www.w3.org/2002/07/owl#inverseOf", getIri(i));
        });
        if (n.isInverseSet()) {
            addTriple(getIri(n), "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", "http://www.w3.org/2002/07/owl#SymmetricProperty");
        }
    }

    /**
     * Property IRIs come from the node's first label, not from the dictionary as for classes. That
     * label must therefore be a string that createIRI accepts.
     */
    private String getIri(PropertyNode n) {
        return n.getFirstLabel();
    }

    private void addSubPropertyOf(PropertyNode n) {
        for (PropertyNode superNode : n.getSuperNodes()) {
            addTriple(getIri(n), "http://www.w3.org/2000/01/rdf-schema#subPropertyOf", getIri(superNode));
        }
    }

    private String blankNodeId(PropertyNode n) {
        return "_:__pNode" + n.getId() + "__";
    }

    private void addSubPropertyChain(PropertyNode n) {
        // The order of the label names sets the chain order; the cycle closes regardless.
        addChain(n.getLabelNames().stream().toList(), "http://www.w3.org/2000/01/rdf-schema#subPropertyOf");
    }

    /**
     * Links the elements into a cycle. For [a, b, c] it adds a to b, b to c, and at the last step
     * c to a. For [a, b] it adds a to b and b to a. With zero or one element the loop never runs
     * and nothing is added.
     */
    private void addChain(List<String> list, String relation) {
        for (int i = 0; i < list.size() - 1; i++) {
            addTriple(list.get(i), relation, list.get(i + 1));
            if (i == list.size() - 2) {
                // last one: link to first element
                addTriple(list.get(list.size() - 1), relation, list.get(0));
            }
        }
    }

    private void addPropertyTypes(PropertyNode node) {
        String iri = getIri(node);

        // Every property gets rdf:Property. The OWL types are added only when the property index
        // reports an asserted name, and a property may receive both.
        addTriple(iri, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", "http://www.w3.org/1999/02/22-rdf-syntax-ns#Property");


        if (propertyManager.isAssertedPropertyName(iri)) {
            addTriple(iri, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", "http://www.w3.org/2002/07/owl#ObjectProperty");
        }

        if (propertyManager.isAssertedDataPropertyName(iri)) {
            addTriple(iri, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", "http://www.w3.org/2002/07/owl#DatatypeProperty");
        }

        // Incoming ids become rdfs:domain values and outgoing ids become rdfs:range values, each
        // resolved to its term string.
        for (Long incomingId : node.getIncomingIds()) {
            addTriple(iri, "http://www.w3.org/2000/01/rdf-schema#domain", dictionary.getTerm(incomingId, TripleRole.OBJECT).toString());
        }

        for (Long outgoingId : node.getOutgoingIds()) {
            addTriple(iri, "http://www.w3.org/2000/01/rdf-schema#range", dictionary.getTerm(outgoingId, TripleRole.OBJECT).toString());
        }
    }

}
