/*
 * Keeps triples in a hash set. For triples whose predicate is rdfs:subPropertyOf or owl:inverseOf,
 * it also indexes each subject id to its set of object ids. The property rules read these indexes
 * and the fact set. The raw FactStore methods cast their Object arguments to Triple2.
 */
package de.cybenix.inference;

import de.cybenix.core.data.triple.Triple2;
import de.cybenix.core.data.triple.TripleComponent;
import de.cybenix.core.ontology.Ontology;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class InMemoryStore implements FactStore {
    /**
     * Keys are subject ids of inverseOf triples, and values are their object ids. A 0.25 load
     * factor keeps tables sparse.
     */
    private final Map<Long, Set<Long>> inverseIndex = new Long2ObjectOpenHashMap<>(16, 0.25f);
    private final Map<Long, Set<Long>> subPropertyIndex = new Long2ObjectOpenHashMap<>(16, 0.25f);
    private final long subPropertyId;
    private final long inverseOfId;
    private final Set<Triple2> facts = new ObjectOpenHashSet<Triple2>(16, 0.25f);

    public InMemoryStore(Ontology o) {
        var dict = o.getDictionary();
        // Both ids are looked up once, and predicates of later triples are compared against them
        // by value.
        subPropertyId = dict.lookupId((CharSequence) "http://www.w3.org/2000/01/rdf-schema#subPropertyOf", TripleComponent.PREDICATE);
        inverseOfId = dict.lookupId((CharSequence) "http://www.w3.org/2002/07/owl#inverseOf", TripleComponent.PREDICATE);
    }

    public boolean addTriple(Triple2 t) {
        var index = indexFor(t);
        if (index.isPresent()) {
            // The index entry is added even for a triple already in facts, and the set absorbs the
            // duplicate object.
            index.get().computeIfAbsent(t.getSubject(), (a) -> new UnifiedSet<>()).add(t.getObject());
        }
        // Returns true only for a new triple, which tells RuleApplier to fire the rules.
        return facts.add(t);
    }

    private Optional<Map<Long, Set<Long>>> indexFor(Triple2 t) {
        var p = t.getPredicate();
        if (p == subPropertyId) {
            return Optional.of(subPropertyIndex);
        } else if (p == inverseOfId) {
            return Optional.of(inverseIndex);
        } else {
            return Optional.empty();
        }
    }

    @Override
    public boolean addAll(List ts) {
        // Returns true if at least one triple was new. |= still adds every remaining triple after
        // the first new one.
        boolean result = false;
        for (var t : (List<Triple2>) ts) {
            result |= addTriple(t);
        }
        return result;
    }

    public boolean hasTriple(Triple2 t) {
        return facts.contains(t);

    }

    @Override
    public Collection<Triple2> getFacts() {
        return facts;
    }

    public Map<Long, Set<Long>> getInverseIndex() {
        return inverseIndex;
    }

    public Map<Long, Set<Long>> getSubPropertyIndex() {
        return subPropertyIndex;
    }

    @Override
    public boolean contains(Object fact) {
        return hasTriple((Triple2) fact);
    }

    /**
     * A non-Triple2 argument fails with a ClassCastException.
     */
    @Override
    public boolean add(Object fact) {
        return addTriple((Triple2) fact);
    }
}
