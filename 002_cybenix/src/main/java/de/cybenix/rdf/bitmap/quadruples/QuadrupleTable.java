/*
 * Stores quadruples column by column in four int arrays of fixed capacity and sorts only a
 * separate permutation of row indexes, so rows never move. add fills rows from 0 upward. sortMerge
 * (stable) or sortQuick reorders the permutation and records the order for getCurrentOrder.
 * iterator reads rows through that permutation.
 */
package de.cybenix.rdf.bitmap.quadruples;

import it.unimi.dsi.fastutil.ints.IntArrays;

import java.util.Iterator;

public class QuadrupleTable {

    int[] subjects;
    int[] predicates;
    int[] objects;
    int[] graphs;
    /**
     * Indexed by QuadComponent.getColumn: 0 holds subjects, 1 predicates, 2 objects and 3 graphs.
     */
    int[][] columns;
    int[] order;

    private final int capacity;
    private int size = 0;
    private final int marker1 = -1;
    private final int marker2 = -1;
    private final int marker3 = -1;
    private final int marker4 = -1;
    private QuadOrder currentOrder = null;

    public QuadrupleTable(int capacity) {
        this.capacity = capacity;
        init();
    }

    private void init() {
        // column stores
        subjects = new int[capacity];
        predicates = new int[capacity];
        objects = new int[capacity];
        graphs = new int[capacity];
        columns = new int[4][];
        columns[0] = subjects;
        columns[1] = predicates;
        columns[2] = objects;
        columns[3] = graphs;
        // row order store
        order = new int[capacity];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
    }

    /**
     * There is no bounds check: adding past capacity throws an ArrayIndexOutOfBoundsException.
     */
    public void add(int subject, int predicate, int object, int graph) {
        subjects[size] = subject;
        predicates[size] = predicate;
        objects[size] = object;
        graphs[size] = graph;
        size++;
    }

    public void sortMerge(QuadOrder order) {
        IntArrays.mergeSort(this.order, new QuadrupleComparator(this, order));
        currentOrder = order;
    }

    public void sortQuick(QuadOrder order) {
        IntArrays.parallelQuickSort(this.order, new QuadrupleComparator(this, order));
        currentOrder = order;
    }

    public Iterator<Annotation> iterator() {
        return new DedupQuadrupleIterator(this);
    }

    public QuadOrder getCurrentOrder() {
        return currentOrder;
    }
}
