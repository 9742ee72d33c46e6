/*
 * Writes the class hierarchy and the inferred property links between classes of an
 * ExplorationStore as N-Triples to a file. export opens the writer through init and writes class
 * axioms for the root classes. For each class node it then finds neighbour classes through the CTC
 * connection manager's forward map and writes one triple per subject id, object id and inferred
 * predicate, and it finally closes the writer. All fields except the store and the path are filled
 * by init, so the write methods depend on export having run it first. Every term is resolved
 * through the dictionary and written in angle brackets.
 */
package de.cybenix.semspect.store.exploration;

import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.rdf.InverseMode;
import de.cybenix.semspect.store.indices.property.CtcConnectionManager;
import de.cybenix.semspect.store.indices.property.CtcIndices;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class NTriplesExporter {

    private final ExplorationStore semSpectExp;
    private final Path outputPath;
    private AbstractHierarchy ontology;
    private CtcIndices ctcIndicesManager;
    private CtcConnectionManager neighbourIndex;
    private TermDictionary dictionary;
    /**
     * Opened by init and closed by terminate at the end of export.
     */
    private BufferedWriter writer;

    public NTriplesExporter(ExplorationStore semSpectServer, Path ntriplesPath) {
        this.semSpectExp = semSpectServer;
        this.outputPath = ntriplesPath;
    }

    private void init() {
        ontology = semSpectExp.getClassHierarchy();
        ctcIndicesManager = semSpectExp.getCtcIndicesManager();
        neighbourIndex = semSpectExp.getCtcIndicesManager().getIdManager();
        dictionary = semSpectExp.getDictionary();

        // Any I/O failure while opening the file becomes an unchecked exception, so export stops
        // before writing anything.
        try {
            writer = Files.newBufferedWriter(outputPath);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void export() {
        init();
        try {
            writeClassAxioms();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        for (ClassNode subject : ontology.getClassNodes()) {
            // The forward map is keyed by the int alias of the subject's first id. A class with no
            // entry gets an empty set and produces no property triples. Neighbour ids are widened
            // back to long for the alias lookup.
            Set<Integer> neighbourIds = neighbourIndex.getForwardMap().getOrDefault((int) subject.getFirstId(), Collections.emptySet());
            List<ClassNode> neighbours = neighbourIds.stream().map(nId -> ontology.getNodesByAlias().get((long) nId)).toList();
            for (ClassNode object : neighbours) {
                Set<Long> predicates = ctcIndicesManager.getInferredIds(subject, object, InverseMode.NON_INVERSE_ONLY);
                try {
                    writePropertyTriples(subject, object, predicates);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        terminate();
    }

    private void terminate() {
        try {
            writer.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeClassAxioms() throws IOException {
        // Only root nodes are visited here. For each id of a root, the id is typed as owl:Class
        // and linked by rdfs:subClassOf in both directions to every other id of the same node. For
        // ids a and b this writes a type Class, a subClassOf b, b subClassOf a, then b type Class,
        // b subClassOf a, a subClassOf b, so each pair appears twice.
        for (ClassNode root : ontology.getRootNodes()) {
            // Computed once per root: all ids of all its super nodes, each resolved to its term
            // string.
            Collection<String> superIds = root.getSuperNodes().stream().map(ClassNode::getIds).flatMap(Collection::stream).map(i -> dictionary.getTerm(i, TripleRole.OBJECT).toString()).toList();
            for (long id : root.getIds()) {
                String subClassId = dictionary.getTerm(id, TripleRole.OBJECT).toString();
                writeTriple(subClassId, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", "http://www.w3.org/2002/07/owl#Class");
                for (long i : root.getIds()) {
                    String subClassSameAsId = dictionary.getTerm(i, TripleRole.OBJECT).toString();
                    if (id == i) continue;
                    writeTriple(subClassId, "http://www.w3.org/2000/01/rdf-schema#subClassOf", subClassSameAsId);
                    writeTriple(subClassSameAsId, "http://www.w3.org/2000/01/rdf-schema#subClassOf", subClassId);
                }

                // A root without super nodes has an empty superIds, so the skip only saves an
                // empty loop.
                if (root.getSuperNodes().isEmpty()) continue;
                for (String superClassId : superIds) {
                    writeTriple(subClassId, "http://www.w3.org/2000/01/rdf-schema#subClassOf", superClassId);
                }
            }
        }
    }

    private void writePropertyTriples(ClassNode subject, ClassNode object, Set<Long> predicates) throws IOException {
        // Predicates are resolved once per class pair. The output is the product of the id and
        // predicate counts; for example, 2 subject ids, 3 object ids and 4 predicates give 24
        // triples.
        Collection<String> predicateIds = predicates.stream().map(i -> dictionary.getTerm(i, TripleRole.PREDICATE).toString()).toList();
        for (long subjectId : subject.getIds()) {
            String subjectIri = dictionary.getTerm(subjectId, TripleRole.OBJECT).toString();
            for (long objectId : object.getIds()) {
                String objectIri = dictionary.getTerm(objectId, TripleRole.OBJECT).toString();
                for (String predicate : predicateIds) {
                    writeTriple(subjectIri, predicate, objectIri);
                }
            }
        }
    }

    private void writeTriple(String subjectString, String predicateString, String objectString) throws IOException {
        // Each line ends with CRLF. The flush after every triple pushes each line to the file at
        // once, at the cost of buffering.
        String triple = "<" + subjectString + "> <" + predicateString + "> <" + objectString + "> ." + "\r\n";
        writer.write(triple);
        writer.flush();
    }
}
