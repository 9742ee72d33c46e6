/*
 * Builds one ordered stream of quads for a property pattern. HierarchyQueries supplies one
 * iterator per matching predicate under the chosen inference mode, and a MergeCursor merges them
 * in the requested order. Each merged quad is then rewritten into a reused quad that carries the
 * pattern's id as its predicate. The constructor does all loading, so hasNext and next work at
 * once.
 */
package de.cybenix.query.iterator;

import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitmap.quad.PositionedQuad;
import de.cybenix.bitmap.quad.SortOrder;
import de.cybenix.query.cursor.MergeCursor;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.build.TripleStore;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.HierarchyQueries;
import de.cybenix.classhierarchy.PropertyHierarchyMode;
import de.cybenix.classhierarchy.PropertyNode;

import java.util.List;

/**
 * Merges the iterators found for a property pattern in POS or PSO order and
 * returns the quads under the pattern's own predicate.
 */
public class DatasetTripleIterator implements SizedTripleIterator {

    private final TripleStore dataset;

    private final ClassHierarchy hierarchy;

    private final PropertyNode triplePattern;

    private final SortOrder order;

    private final OrderedQuad reuse;

    private final PropertyHierarchyMode inference;

    private SizedTripleIterator<OrderedQuad> inner;

    private OrderedQuad current;

    public DatasetTripleIterator(TripleStore dataset,
                                 ClassHierarchy hierarchy,
                                 PropertyNode triplePattern,
                                 SortOrder order,
                                 PropertyHierarchyMode inference) {

        this.dataset = dataset;
        this.hierarchy = hierarchy;
        this.triplePattern = triplePattern;
        // The predicate is set once to the pattern id. nextTriple only overwrites subject, object
        // and fourth, so every returned quad reports the pattern's predicate, whatever predicate
        // the source quad had.
        this.reuse = new OrderedQuad(0L, this.triplePattern.getId(), 0L, 0L);
        this.order = order;
        this.inference = inference;

        // The check runs before load, so no iterators are requested for an unsupported order.
        if (!order.equals(SortOrder.POS) && !order.equals(SortOrder.PSO)) {
            throw new IllegalArgumentException("Resulting triple pattern must have POS oder PSO order.");
        }

        load();
    }

    private void load() {
        List<SizedTripleIterator<OrderedQuad>> iterators = HierarchyQueries
                .iteratorsFor(this.dataset, this.hierarchy, order, triplePattern, inference);

        // PositionedQuad::new is handed to the cursor as the factory for the instances it creates.
        this.inner = new MergeCursor<>(iterators, order, PositionedQuad::new);
    }

    @Override
    public boolean hasNext() {
        return this.inner.hasNext();
    }

    public OrderedQuad nextTriple() {
        current = this.inner.next();
        reuse.setSubject(current.getSubject());
        reuse.setObject(current.getObject());
        reuse.setFourth(current.getFourth());

        // The same reuse instance is returned on every call, so its content is only valid until
        // the next call.
        return reuse;
    }

    @Override
    public long size() {
        return this.inner.size();
    }

    @Override
    public Object next() {
        return nextTriple();
    }
}
