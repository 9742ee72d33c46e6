/*
 * Builds a ResourcesSortedByLiteralsIndex from the dictionary and triple indices. A global subject
 * sequence is made by merging three sorted term lists and mapping each term to its id, and a rank
 * map then assigns each id its position in that sequence. Only when a SortingIndex is given, each
 * data property and its ancestors also get a sequence of subjects ordered by their literal values.
 * build runs init and passes all three results to the index.
 */
package de.cybenix.semspect.store.exploration.sortedindex;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.dictionary.build.SortingIndex;
import de.cybenix.dictionary.build.TermIndex;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassHierarchyMode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.bitvector.CompactIntSequenceIterator;
import de.cybenix.a.k.iterator.SortedMergeIterator;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.index.posting.RangeValueMap;
import de.cybenix.relation.LongPair;
import de.cybenix.relation.PackedPairList;
import de.cybenix.rdf.ColumnType;
import de.cybenix.rdf.LiteralType;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.property.PvIndices;
import de.cybenix.semspect.store.query.exploration.QueryContext;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class SortedResourceIndexBuilder {
    private final PvIndices sourceIndex;
    private final ClassHierarchy propertyHierarchy;
    private final PropertyIndex nodeIndex;
    private final CompactDictionary dictionary;
    private final SortingIndex ordering;

    /**
     * Keyed by property node id, each entry holding that property's subjects in value order.
     */
    private final Map<Long, CompactIntSequence> propertyIndices = new Long2ObjectOpenHashMap<>();
    private CompactIntSequence subjectSequence;
    private RangeValueMap rankMap;

    public SortedResourceIndexBuilder(CtcIndices propertyIndices, PvIndices sourceIndex, PropertyIndex nodeIndex, @Nullable SortingIndex ordering) {
        this.dictionary = propertyIndices.getDictionary();
        this.nodeIndex = nodeIndex;
        this.propertyHierarchy = propertyIndices.getReasoner();
        this.sourceIndex = sourceIndex;
        new QueryContext(sourceIndex, propertyIndices, nodeIndex);
        this.ordering = ordering;
    }

    public ResourcesSortedByLiteralsIndex build() {
        LogContext.current().info("Initializing 'Sorted Resource Sequences' index...");
        
        init();

        return new ResourcesSortedByLiteralsIndex(propertyHierarchy, propertyIndices, subjectSequence, rankMap);
    }

    private void init() {
        //load/create used index sequence
        if (ordering != null) {
            loadDataPropertyIndices(); //load a list of all data properties
        }

        //load sequence order of subjects (independent of orderings)
        this.subjectSequence = buildSubjectSequence();

        //assign ranks to each subject using a rangemap
        this.rankMap = assignRanks(subjectSequence);

        LogContext.current().info("'Sorted Resource Sequences' index successfully generated.");
    }

    private RangeValueMap assignRanks(CompactIntSequence subjectSequence) {
        final RangeValueMap map = new RangeValueMap(1, dictionary.getSectionOffset(ColumnType.STRING_LITERAL), dictionary.getIriObjectByte());
        long rank = 0;
        final CompactIntSequenceIterator it = subjectSequence.iterator();

        while (it.hasNext()) {
            // Ranks follow sequence order; for example, the sequence 42, 7, 19 maps 42 to 0, 7 to
            // 1 and 19 to 2.
            map.put(it.nextLong(), rank);
            rank += 1;
        }

        return map;
    }

    private void loadDataPropertyIndices() {
        // 1. Collect all data properties
        // Get all data properties by looking up all property nodes and check if they only have Literal types as their value
        Set<Long> datatypePropertyIds = nodeIndex.collectNodeIdsOfKind(LiteralType.STRING);
        datatypePropertyIds.addAll(nodeIndex.collectNodeIdsOfKind(LiteralType.MIXED_LITERAL));
        datatypePropertyIds.addAll(nodeIndex.collectNodeIdsOfKind(LiteralType.MIXED_IRI_AND_LITERAL));

        // Expand all data properties to their given and ancestor property nodes
        Set<Long> propertyIds = datatypePropertyIds.stream()
            .flatMap(id -> propertyHierarchy.getRelatedNodesById(id, ClassHierarchyMode.GIVEN_AND_ANCESTOR_NODES, InverseMode.NON_INVERSE).stream())
            .map(nodeId -> propertyHierarchy.getAllNodeMap().get(nodeId))
            .map(node -> node.getAliasIds().iterator().next()) // <--- Attention, here we just choose the first alias for simplicity!
            .collect(Collectors.toSet());

        // Remove the ids of the top property
        final PropertyNode topPropertyNode = propertyHierarchy.getNodesByName().get("http://www.semspect.de/topProperty");
        // The top property is dropped, so no sequence is built for it.
        final Set<Long> topPropertyNodeId = topPropertyNode.getIds();
        propertyIds.removeAll(topPropertyNodeId);

        LogContext.current().info("Number of data properties to process: " + datatypePropertyIds.size());

        // 2. For each data property, build a sequence of its subjects sorted by their values
        CompactIntSequence sequence;

        for (Long propertyId : propertyIds) {
            //fetch current data property
            PropertyNode propertyNode = propertyHierarchy.getNodeMap().get(propertyId);
            LogContext.current().info("Current data property: " + dictionary.getObjectString(propertyId));
            LogContext.current().infoObject(propertyNode.getLabelNames());

            final IdTriple searcher = new IdTriple(0,propertyId, 0);
            // Every triple of this property is read, and each (value, subject) pair is ordered
            // below.
            Iterator<IdTriple> it = sourceIndex.queryAll(searcher, null, false);

            sequence = buildPropertyIndex(it);
            // Stored under the node id, not the alias id used in the loop.
            propertyIndices.put(propertyNode.getId(), sequence);
        }
    }

    private CompactIntSequence buildSubjectSequence() {
        // gather a sorted iterator of all subjects
        TermIndex subjects = dictionary.getSubjects();
        TermIndex iriObjects = dictionary.getIriObjects();
        TermIndex shared = dictionary.getShared();

        List<Iterator<String>> iterators = new ArrayList<>(3);
        iterators.add(subjects.iterator());
        iterators.add(iriObjects.iterator());
        iterators.add(shared.iterator());
        // The three term lists are merged into one ordered stream of strings.
        SortedMergeIterator sortedSubjectIterator = new SortedMergeIterator(iterators);

        // build a list of subjects in the sorted order (convert Strings to Ints)
        CompactIntSequence subjectSorting = new CompactIntSequence(32, subjects.size() + iriObjects.size() + shared.size());
        // Every merged term is mapped to its id in the subject role.
        sortedSubjectIterator.forEachRemaining(s -> subjectSorting.add(dictionary.getId(s, TripleRole.SUBJECT)));
        subjectSorting.optimize();

        return subjectSorting;
    }

    private CompactIntSequence buildPropertyIndex(Iterator<IdTriple> propertyIt) {
        // Each packed pair keeps the value id in the bits above the low 32 and the subject in the
        // low 32, so shifting right by 32 recovers the value id.
        byte subjectBits = 32;
        final PackedPairList buf = new PackedPairList(subjectBits);

        while (propertyIt.hasNext()) {
            IdTriple spo = propertyIt.next();
            long id = spo.getObject();
            buf.add(id, spo.getSubject());
        }

        // order by the literal ordering of the values, ties by the packed pair
        buf.sort((a, b) -> {
            // For example, values A < B by the ordering put (A, s9) before (B, s2); two pairs with
            // the same value fall back to the packed long, which orders them by subject.
            int c = ordering.compareIds(a >>> subjectBits, b >>> subjectBits);
            return c != 0 ? c : a.compareTo(b);
        });

        //build compact sequence of subjects
        final CompactIntSequence sequence = new CompactIntSequence(subjectBits);
        final Iterator<LongPair> it = buf.pairIterator();
        // -1 marks that no subject has been taken yet.
        long lastSubject = -1;
        while (it.hasNext()) {
            final long id = it.next().getRight();
            // Drops a subject that repeats directly after itself, so a subject whose several
            // values sit next to each other in the order is listed once.
            if (id != lastSubject) {
                sequence.add(id);
                lastSubject = id;
            }
        }
        sequence.optimize();

        return sequence;
    }
}
