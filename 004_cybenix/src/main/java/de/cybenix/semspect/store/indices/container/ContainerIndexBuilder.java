/*
 * Scans a TripleStore to build a ContainerIndex. The constructor collects the rdf:_1, rdf:_2, ...
 * predicate ids. build() then fills member sequences for Seq, Alt and Bag resources and optimizes
 * them, turns rdf:first/rdf:rest chains into list sequences, and finally scans every triple to
 * record predicates that point at containers. The order inside build() matters: collectMembers
 * reads sequenceIds, which only collectLists assigns, and the optimize pass covers only Seq, Alt
 * and Bag entries because lists optimize their own sequence.
 */
package de.cybenix.semspect.store.indices.container;

import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.build.TripleStore;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.hierarchy.KeyedLongSet;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.a.k.log.LogContext;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.roaringbitmap.RoaringBitmap;

public class ContainerIndexBuilder {

    private final TripleStore store;
    private final CompactDictionary dictionary;
    private final Int2ObjectMap<CompactIntSequence> containers  = new Int2ObjectOpenHashMap<>();
    private final AbstractHierarchy resources;

    /**
     * membershipIds holds the rdf:_n predicate ids; sequenceIds stays null until collectLists
     * runs.
     */
    private RoaringBitmap membershipIds, sequenceIds;

    private final Set<Long> otherMembers = new UnifiedSet<>(10_000);
    private final Set<Long> sequenceMembers  = new UnifiedSet<>(10_000);


    public ContainerIndexBuilder(TripleStore store, AbstractHierarchy resources) {
        this.store = store;
        this.dictionary = store.getDictionary2();
        this.resources = resources;
        init();
    }

    private void init(){
        membershipIds = new RoaringBitmap();
        int i = 1;
        long id;
        // Probing stops at the first missing index. If rdf:_1 and rdf:_2 exist but rdf:_3 does
        // not, rdf:_4 is never added even when it is present.
        while ((id = dictionary.getId("http://www.w3.org/1999/02/22-rdf-syntax-ns#_"+ i, TripleRole.PREDICATE)) >= 0){
            membershipIds.add((int) id);
            i++;
        }
        LogContext.current().log("Container membership properties: " + membershipIds);
    }

    public ContainerIndex build() {
        collectContainers();

        containers.values().forEach(CompactIntSequence::optimize);

        collectLists();
        collectMembers();
        return new ContainerIndex(dictionary, resources, containers, sequenceIds, otherMembers, sequenceMembers);
    }


    // records the predicates of all triples whose object is a known container
    private void collectMembers(){
        // Returning early when there are no containers avoids a pass over the whole store.
        if(containers.isEmpty())
            return;

        final Iterator<IdTriple> it = store.query(new IdTriple(0L, 0L, 0L));

        while(it.hasNext()){
            final IdTriple t = it.next();

            // Literal objects are skipped, so only resource ids are matched against container
            // keys. A list head counts as a sequence; any other container counts as other.
            if (!dictionary.isLiteral(t.getObject()) && containers.containsKey((int)t.getObject())) {
                if(sequenceIds.contains((int) t.getObject()))
                    sequenceMembers.add(t.getPredicate());
                else
                    otherMembers.add(t.getPredicate());
            }
        }
    }


    /**
     * Handles Seq, Alt and Bag resources in turn, each through addContainer.
     */
    private void collectContainers() {
        final KeyedLongSet sequences = resources.getNodeByName("http://www.w3.org/1999/02/22-rdf-syntax-ns#Seq", dictionary);
        LogContext.current().log("Seq Resources: " + sequences);
        sequences.forEach(this::addContainer);

        final KeyedLongSet alternatives = resources.getNodeByName("http://www.w3.org/1999/02/22-rdf-syntax-ns#Alt", dictionary);
        LogContext.current().log("Alt Resources: " + alternatives);
        alternatives.forEach(this::addContainer);

        final KeyedLongSet bags = resources.getNodeByName("http://www.w3.org/1999/02/22-rdf-syntax-ns#Bag", dictionary);
        LogContext.current().log("Bag Resources: " + bags);
        bags.forEach(this::addContainer);
    }

    private void addContainer(long container) {
        final Iterator<IdTriple> containerTriples = store.query(new IdTriple(container, 0L, 0L));
        LogContext.current().log("Container Str: " + dictionary.getTerm(container, TripleRole.SUBJECT));

        // Creates the entry before the scan, so a container with no rdf:_n triple still maps to an
        // empty sequence and format returns empty brackets instead of null. Math.toIntExact throws
        // ArithmeticException for ids beyond int range.
        containers.computeIfAbsent(Math.toIntExact(container), id -> new CompactIntSequence(31));

        while (containerTriples.hasNext()) {
            final IdTriple memberTriple = containerTriples.next();
            LogContext.current().log(memberTriple);
            LogContext.current().log(memberTriple.decode(dictionary));

            // Only rdf:_n predicates count as membership; members are appended in the order the
            // store query yields them.
            if (membershipIds.contains((int) memberTriple.getPredicate())) {
                containers.computeIfAbsent(Math.toIntExact(container), id -> new CompactIntSequence(31))
                        .add(memberTriple.getObject());
            }
        }
    }

    private void collectLists() {
        final KeyedLongSet lists = resources.getNodeByName("http://www.w3.org/1999/02/22-rdf-syntax-ns#List", dictionary);

        final long rest = dictionary.getId("http://www.w3.org/1999/02/22-rdf-syntax-ns#rest", TripleRole.PREDICATE);
        final long first = dictionary.getId("http://www.w3.org/1999/02/22-rdf-syntax-ns#first", TripleRole.PREDICATE);
        final long nil = dictionary.getId("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil", TripleRole.OBJECT);

        // Maps a list node to its next node. rdf:nil links are left out, so a tail node has no
        // entry and the walk stops there.
        final Int2IntOpenHashMap restTargets = new Int2IntOpenHashMap(lists.size());
        final Iterator<IdTriple> restIt = store.query(new IdTriple(0L, rest, 0L));

        while (restIt.hasNext()) {
            final IdTriple t = restIt.next();
            if (t.getObject() != nil) {
                restTargets.put((int) t.getSubject(), (int) t.getObject());
            }
        }

        // Maps a list node to its element.
        final Int2IntOpenHashMap firsts = new Int2IntOpenHashMap(lists.size());
        final Iterator<IdTriple> firstsIt = store.query(new IdTriple(0L, first, 0L));

        while (firstsIt.hasNext()) {
            final IdTriple t = firstsIt.next();
            firsts.put((int) t.getSubject(), (int) t.getObject());
        }


        // list starts: known lists and nodes with a first element, minus nodes reached via a rest link
        sequenceIds = new RoaringBitmap();
        // Example: with A first x rest B and B first y rest nil, firsts adds A and B, the rest
        // targets remove B, and only A is left as a start.
        lists.forEach(l -> sequenceIds.add(Math.toIntExact(l)));
        firsts.keySet().forEach((IntConsumer) sequenceIds::add);
        restTargets.values().forEach((IntConsumer) sequenceIds::remove);

        sequenceIds.forEach((IntConsumer) start -> {
            final CompactIntSequence seq = new CompactIntSequence(32);

            int key = start;

            // A start without an rdf:first entry, for example a node typed as a list that has no
            // rdf:first triple, still gets an empty sequence.
            if (firsts.containsKey(key)) {
                // The visited set keeps a cyclic rest chain from looping forever, so each node
                // adds its element at most once.
                final RoaringBitmap visited = new RoaringBitmap();
                do {
                    seq.add(firsts.get(key));
                    visited.add(key);
                    // The walk ends when a node has no rest entry (-1), the id is 0, or the node
                    // was already visited. Example: A first x rest B, B first y rest nil gives [x, y].
                    key = restTargets.getOrDefault(key, -1);
                } while (key > 0 && !visited.contains(key));
            }

            seq.optimize();
            // Lists go straight into containers after their own optimize call, since the optimize
            // pass in build() has already run.
            containers.put(start, seq);
        });
    }
}
