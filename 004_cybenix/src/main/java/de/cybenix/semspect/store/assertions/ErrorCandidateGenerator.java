/*
 * Drives error-candidate collection over the class nodes of the class hierarchy, skipping those
 * labelled rdfs:Resource. For each class it walks the literal-valued predicates, then the
 * IRI-valued predicates, used by the class or its descendants, drops top and excluded properties,
 * and queries the matching pairs from the Pv or Ctc indices. Each predicate is fed through the
 * shared collector as handle, record every triple, flush. After the last class the collector's
 * terminate runs once.
 */
package de.cybenix.semspect.store.assertions;

import com.google.common.collect.Streams;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.rdf2.RdfVocabulary;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.property.PvIndices;
import de.cybenix.semspect.store.indices.property.SubsumptionScope;

import java.util.Collections;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class ErrorCandidateGenerator {

    private final ExplorationManager explorationState;
    private final ErrorCandidateCollector sink;


    public ErrorCandidateGenerator(ExplorationManager explorationState, ErrorCandidateCollector sink) {
        this.explorationState = explorationState;
        this.sink = sink;
    }

    /**
     * A property is ignored when its first label is one of the three top-property IRIs, or when
     * any of its labels is in the excluded vocabulary.
     */
    private boolean isIgnoredProperty(PropertyNode property) {
        final String s = property.getFirstLabel();
        return s.equals("http://www.semspect.de/topProperty") ||
                s.equals("http://www.w3.org/2002/07/owl#topDataProperty") ||
                s.equals("http://www.w3.org/2002/07/owl#topObjectProperty") ||
                !Collections.disjoint(RdfVocabulary.excludedIris, property.getLabelNames());
    }

    public void generateCandidates() {
        LogContext.current().log("Generating error candidates...");
        final AbstractHierarchy hierarchy = explorationState.getClassHierarchy();
        final ClassHierarchy classHierarchy = explorationState.getPropertyHierarchy();
        final PropertyIndex propertyIndex = explorationState.getPropertyIndex();
        final PvIndices PvIndices = explorationState.getPvIndices();
        final CtcIndices CtcIndices = explorationState.getCtcIndices();
        final AssertionThresholds thresholds = new AssertionThresholds();

        // Iteration follows this set's order rather than the hierarchy's, and any duplicate nodes
        // collapse.
        final Set<ClassNode> nodes = new UnifiedSet<>(hierarchy.getClassNodes());

        // iterate over all classes
        int count = 1;
        for (ClassNode classNode : nodes) {

            final Set<String> labelNames = classNode.getLabels(explorationState.getDictionary());

            // The counter rises before the rdfs:Resource check, so a skipped class still takes a
            // number in the progress log.
            LogContext.current().log("(%s/%s) Processing assertions of class node: %s".formatted(count++, nodes.size(), labelNames));
            if (labelNames.contains("http://www.w3.org/2000/01/rdf-schema#Resource")) {
                // skip the rdfs:Resource class node
                continue;
            }

            // iterate over all Pv pairs
            for (Long predicateId : propertyIndex.getLiteralPredicates(classNode, SubsumptionScope.OF_GIVEN_AND_ALL_DESCENDANTS)) {
                if (isIgnoredProperty(classHierarchy.getAllNodeMap().get(predicateId))) {
                    continue;
                }

                // create property pattern and stream matching Pv pairs
                final IdTriple idTriple = new IdTriple(0, predicateId, 0);
                // Only the predicate is set in the pattern, with subject and object left 0; the
                // object-property pass below builds the same pattern for the Ctc indices.
                final SizedTripleIterator tripleStream = PvIndices.queryByIndex(classNode, idTriple, null, true);

                processCandidate(classNode, predicateId, classHierarchy, sink, tripleStream, PropertyKind.DATA_PROPERTY);
            }

            // iterate over all Ctc pairs
            for (Long predicateId : propertyIndex.getIriPredicates(classNode, SubsumptionScope.OF_GIVEN_AND_ALL_DESCENDANTS)) {
                if (isIgnoredProperty(classHierarchy.getAllNodeMap().get(predicateId))) {
                    continue;
                }

                // create property pattern and stream matching Ctc pairs
                final IdTriple idTriple = new IdTriple(0, predicateId, 0);
                final SizedTripleIterator<IdTriple> tripleStream = CtcIndices.queryNodes(classNode, null, idTriple, null, true);

                processCandidate(classNode, predicateId, classHierarchy, sink, tripleStream, PropertyKind.OBJECT_PROPERTY);
            }
        }

        // Called exactly once, after the last class, however many classes or properties were
        // skipped.
        sink.terminate();
        LogContext.current().log("Finished generating error candidates.");
    }

    private static void processCandidate(final ClassNode classNode, final Long predicateId, final ClassHierarchy classHierarchy, final PairVisitor sink, final SizedTripleIterator<IdTriple> tripleStream, final PropertyKind kind) {
        // handle comes first so the collector's buffer is reset for this class and property; flush
        // comes last, after the stream is drained.
        sink.handle(classNode, classHierarchy.getAllNodeMap().get(predicateId), kind);
        // Stream mapping is lazy, so the terminal forEach is what pulls each triple through the
        // sink and records it; the assertion only checks that apply returned something.
        Streams.stream(tripleStream).map(sink).forEach(value -> {
            assert value != null;
        });
        sink.flush();
    }
}
