/*
 * Checks for POS or PSO order, then asks HierarchyQueries for the iterators that a property
 * pattern covers under the inference mode and merges them with a MergeCursor. Each merged triple's
 * subject and object are copied into one reused IdTriple whose predicate is always the pattern's
 * id. The class implements plain Iterator, so it offers no size.
 */
package de.cybenix.query.iterator;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.query.cursor.MergeCursor;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.build.TripleStore;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.HierarchyQueries;
import de.cybenix.classhierarchy.PropertyHierarchyMode;
import de.cybenix.classhierarchy.PropertyNode;

import java.util.Iterator;
import java.util.List;

/**
 * Merges the iterators found for a property pattern in POS or PSO order and
 * returns the triples under the pattern's own predicate.
 */
public class TriplePatternIterator implements Iterator {

    private final TripleStore dataset;

    private final ClassHierarchy hierarchy;

    private final PropertyNode pattern;

    private final TripleOrder order;

    private final IdTriple result;

    private final PropertyHierarchyMode inference;

    private Iterator<IdTriple> inner;

    private IdTriple current;

    public TriplePatternIterator(TripleStore dataset,
                                 ClassHierarchy hierarchy,
                                 PropertyNode triplePattern,
                                 TripleOrder order,
                                 PropertyHierarchyMode inference) {
        this.dataset = dataset;
        this.hierarchy = hierarchy;
        this.pattern = triplePattern;
        // The predicate is set once here; nextTriple never changes it.
        this.result = new IdTriple(0L, this.pattern.getId(), 0L);
        this.order = order;
        this.inference = inference;

        if (!order.equals(TripleOrder.POS) && !order.equals(TripleOrder.PSO)) {
            throw new IllegalArgumentException("Resulting triple pattern must have POS oder PSO order.");
        }

        load();
    }

    private void load() {
        // The raw List cast lets the result of iteratorsFor be used as iterators of IdTriple; the
        // element type is not checked at this point.
        List<SizedTripleIterator<IdTriple>> iterators = (List) HierarchyQueries
                .iteratorsFor(this.dataset, this.hierarchy, order, pattern, inference);

        // IdTriple::new is handed to the cursor as the factory for the instances it creates.
        this.inner = new MergeCursor<>(iterators, order, IdTriple::new);
    }

    @Override
    public boolean hasNext() {
        return this.inner.hasNext();
    }

    public IdTriple nextTriple() {
        current = this.inner.next();
        result.setSubject(current.getSubject());
        result.setObject(current.getObject());

        // The same instance is returned on every call, so a caller must copy it before the next
        // call to keep its values.
        return result;
    }

    @Override
    public Object next() {
        return nextTriple();
    }
}
