/*
 * Builds a ContainerIndex from an Ontology store in a single build call. It first gathers the
 * members of every rdf:Seq, rdf:Alt and rdf:Bag instance through the numbered membership
 * predicates. It then walks rdf:first/rdf:rest chains and adds each list head as an ordered
 * container. Finally it scans triples to record which predicates point at sequence or non-sequence
 * containers. All three steps write into the shared containerMembers map, and the last step reads
 * the sequenceIds set by the second, so the order in build is required.
 */
package de.cybenix.semspect.store.indices.container;

import de.cybenix.core.rdf.triple.Triple2;
import de.cybenix.core.rdf.triple.TripleComponent;
import de.cybenix.core.store.Ontology;
import de.cybenix.core.aggregation.Aggregator;
import de.cybenix.core.aggregation.LongSet;
import de.cybenix.core.array.CompactIntArray;
import de.cybenix.dictionary.CompactDictionary;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.roaringbitmap.RoaringBitmap;
import org.tinylog.Logger;

public class ContainerIndexBuilder {

    private final Ontology store;

    private final CompactDictionary dictionary;

    private final Int2ObjectMap<CompactIntArray> containerMembers;

    private final Aggregator aggregator;

    /**
     * Ids of rdf:_1, rdf:_2 and so on that exist in the dictionary, cast to int and filled once by
     * init.
     */
    private RoaringBitmap membershipPredicates;

    /**
     * Heads of rdf:first/rdf:rest chains; stays null until collectSequences runs.
     */
    private RoaringBitmap sequenceIds;

    private final Set<Long> nonSeqSubjects;

    private final Set<Long> seqSubjects;

    public ContainerIndexBuilder(Ontology store, Aggregator aggregator) {
        this.containerMembers = new Int2ObjectOpenHashMap<>();
        this.nonSeqSubjects = new UnifiedSet<>(10000);
        this.seqSubjects = new UnifiedSet<>(10000);
        this.store = store;
        this.dictionary = store.getDictionary();
        this.aggregator = aggregator;
        init();
    }

    /**
     * Stops at the first number missing from the dictionary, which signals absence with a negative
     * id. With rdf:_1, rdf:_2 and rdf:_4 present, only the first two become membership predicates.
     */
    private void init() {
        this.membershipPredicates = new RoaringBitmap();
        int i = 1;
        while (true) {
            long predId = dictionary.lookupId("http://www.w3.org/1999/02/22-rdf-syntax-ns#_" + i, TripleComponent.PREDICATE);
            if (predId < 0) {
                break;
            }
            this.membershipPredicates.add((int) predId);
            i++;
        }
        Logger.trace("Container membership properties: " + this.membershipPredicates);
    }

    public ContainerIndex build() {
        // Order: collect container members, trim their spare capacity, then build the list chains,
        // which also set sequenceIds, and only then collect subjects. collectSubjects reads
        // sequenceIds and would hit a null bitmap if it ran earlier.
        collectContainerResources();
        containerMembers.values().forEach(CompactIntArray::trim);
        collectSequences();
        collectSubjects();
        return new ContainerIndex(dictionary, aggregator, containerMembers, sequenceIds, nonSeqSubjects, seqSubjects);
    }

    private void collectSubjects() {
        // With no containers no triple can match, so the scan and its use of sequenceIds are
        // skipped.
        if (containerMembers.size() == 0) {
            return;
        }
        Iterator<Triple2> subs = store.find(new Triple2(0, 0, 0));
        while (subs.hasNext()) {
            Triple2 next = subs.next();
            // Literals are skipped before the int cast, since only resource objects are container
            // keys.
            if (dictionary.isLiteral(next.object())) {
                continue;
            }
            if (!containerMembers.containsKey((int)next.object())) {
                continue;
            }

            // Only list heads are in sequenceIds. A predicate pointing at an rdf:Seq container
            // that is not a list head therefore lands in nonSeqSubjects, although ContainerIndex
            // still types that container SEQ through its default.
            if (sequenceIds.contains((int) next.object())) {
                seqSubjects.add(next.predicate());
            } else {
                nonSeqSubjects.add(next.predicate());
            }
        }
    }

    private void collectContainerResources() {
        // A resource typed as more than one of Seq, Alt and Bag is visited once per type, and each
        // visit appends to the same member array.
        LongSet seqResources = aggregator.instancesOf("http://www.w3.org/1999/02/22-rdf-syntax-ns#Seq", dictionary);
        Logger.trace("Seq Resources: " + seqResources);
        seqResources.forEach(this::collectContainer);


        LongSet altResources = aggregator.instancesOf("http://www.w3.org/1999/02/22-rdf-syntax-ns#Alt", dictionary);
        Logger.trace("Alt Resources: " + altResources);
        altResources.forEach(this::collectContainer);

        LongSet bagResources = aggregator.instancesOf("http://www.w3.org/1999/02/22-rdf-syntax-ns#Bag", dictionary);
        Logger.trace("Bag Resources: " + bagResources);
        bagResources.forEach(this::collectContainer);
    }

    private void collectContainer(long containerId) {
        Iterator<Triple2> containerContent = store.find(new Triple2(containerId, 0, 0));
        Logger.trace("Container Str: " + dictionary.getLexicalValue(containerId));

        // Creating the entry up front makes a container with no membership triples map to an empty
        // array instead of being absent.
        containerMembers.computeIfAbsent(Math.toIntExact(containerId), (key) -> new CompactIntArray(31));
        while (containerContent.hasNext()) {
            Triple2 triple = containerContent.next();
            Logger.info(triple);
            Logger.info(triple.format(dictionary));
            // Members are appended in the order the store returns the triples, not sorted by the
            // number in the membership predicate.
            if (membershipPredicates.contains((int) triple.predicate())) {
                containerMembers.computeIfAbsent(Math.toIntExact(containerId), (key) -> new CompactIntArray(31))
                        .add(triple.object());
            }
        }
    }

    private void collectSequences() {
        LongSet seqResources = aggregator.instancesOf("http://www.w3.org/1999/02/22-rdf-syntax-ns#List", dictionary);

        long restPredicate = dictionary.lookupId("http://www.w3.org/1999/02/22-rdf-syntax-ns#rest", TripleComponent.PREDICATE);
        long firstPredicate = dictionary.lookupId("http://www.w3.org/1999/02/22-rdf-syntax-ns#first", TripleComponent.PREDICATE);
        long nilResource = dictionary.lookupId("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil", TripleComponent.OBJECT);

        // Maps each list node to its rdf:rest successor. Links to rdf:nil are left out, so a
        // missing key ends the walk.
        Int2IntOpenHashMap restMap = new Int2IntOpenHashMap(seqResources.size());
        Iterator<Triple2> container = store.find(new Triple2(0, restPredicate, 0));
        while (container.hasNext()) {
            Triple2 next = container.next();
            if (next.object() != nilResource) {
                restMap.put((int) next.subject(), (int) next.object());
            }
        }

        // Maps each list node to its rdf:first value; a later triple for the same node overwrites
        // an earlier one.
        Int2IntOpenHashMap firstMap = new Int2IntOpenHashMap(seqResources.size());
        Iterator<Triple2> firsts = store.find(new Triple2(0, firstPredicate, 0));
        while (firsts.hasNext()) {
            Triple2 next = firsts.next();
            firstMap.put((int) next.subject(), (int) next.object());
        }

        // this is ids of all possible start IDs, but we now need to filter out those that are
        // part of a rest-chain
        sequenceIds = new RoaringBitmap();
        seqResources.forEach(l -> sequenceIds.add(Math.toIntExact(l)));
        firstMap.keySet().forEach((IntConsumer) sequenceIds::add);
        // Example: n1 has first a and rest n2, and n2 has first b and rest nil. The candidates are
        // {n1, n2}, n2 is a rest target and is removed, so n1 is the only head.
        restMap.values().forEach(sequenceIds::remove);

        // Continuing the example: add a, move to n2, add b; n2 has no rest entry, so -1 ends the
        // loop with [a, b]. A head without a first entry gets an empty array.
        sequenceIds.forEach(startId -> {
            CompactIntArray seqValues = new CompactIntArray(32);

            int currentId = startId;
            if (firstMap.containsKey(currentId)) {
                RoaringBitmap visited = new RoaringBitmap();
                do {
                    // add first
                    seqValues.add(firstMap.get(currentId));
                    visited.add(currentId);
                    // -1 or an already visited id ends the chain
                    currentId = restMap.getOrDefault(currentId, -1);
                } while (currentId > 0 && !visited.contains(currentId));
            }

            // shrink array now
            seqValues.trim();
            // Replaces any entry made for the same id by collectContainerResources.
            containerMembers.put((int) startId, seqValues);
        });
    }
}
