/*
 * Stores id triples as an ItemSet and, as each triple is added, indexes two predicates. A
 * subPropertyOf or inverseOf triple maps its subject to its objects in the matching index. Both
 * predicate ids are looked up once from the dataset's dictionary. Rules read these indexes and
 * getItems while a FixpointRunner keeps adding triples.
 */
package de.cybenix.engine;

import de.cybenix.build.TripleStore;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class PropertyClosure implements ItemSet<IdTriple> {

    private final Map<Long, Set<Long>> inverseIndex;
    private final Map<Long, Set<Long>> subPropertyIndex;
    private final long subPropertyId;
    private final long inverseOfId;
    private final Set<IdTriple> triples;

    public PropertyClosure(TripleStore dataset) {
        // A 0.25 load factor makes these tables grow once they are a quarter full, trading memory
        // for shorter probe chains.
        inverseIndex = new Long2ObjectOpenHashMap<>(16, 0.25f);
        subPropertyIndex = new Long2ObjectOpenHashMap<>(16, 0.25f);
        triples = new ObjectOpenHashSet<>(16, 0.25f);

        var dictionary = dataset.getDictionary2();
        this.subPropertyId = dictionary.getId("http://www.w3.org/2000/01/rdf-schema#subPropertyOf", TripleRole.PREDICATE);
        this.inverseOfId = dictionary.getId("http://www.w3.org/2002/07/owl#inverseOf", TripleRole.PREDICATE);
    }

    public boolean addTriple(IdTriple t) {
        // The index is updated even for a triple already stored. Only the result for triples is
        // returned, so adding (p, subPropertyOf, q) twice yields true and then false.
        var index = indexFor(t);
        if (index.isPresent()) {
            index.get().computeIfAbsent(t.getSubject(), s -> new UnifiedSet<>())
                    .add(t.getObject());
        }
        return triples.add(t);
    }

    private Optional<Map<Long, Set<Long>>> indexFor(IdTriple t) {
        var predicate = t.getPredicate();
        if (predicate == subPropertyId) {
            return Optional.of(subPropertyIndex);
        } else if (predicate == inverseOfId) {
            return Optional.of(inverseIndex);
        }
        return Optional.empty();
    }

    @Override
    public boolean addAll(List<IdTriple> closure) {
        boolean anyChanges = false;
        for (var t : closure) {
            // The non-short-circuit |= still adds every triple after the first change.
            anyChanges |= addTriple(t);
        }
        return anyChanges;
    }

    @Override
    public boolean contains(IdTriple t) {
        return hasTriple(t);
    }

    @Override
    public boolean add(IdTriple triple) {
        return addTriple(triple);
    }

    public boolean hasTriple(IdTriple t) {
        return triples.contains(t);
    }

    @Override
    public Collection<IdTriple> getItems() {
        // Returns the live set. Expander collects each rule stream into a list before the next
        // add, so the set does not change while a rule reads it.
        return triples;
    }

    public Map<Long, Set<Long>> getInverseIndex() {
        return inverseIndex;
    }

    public Map<Long, Set<Long>> getSubPropertyIndex() {
        return subPropertyIndex;
    }
}
