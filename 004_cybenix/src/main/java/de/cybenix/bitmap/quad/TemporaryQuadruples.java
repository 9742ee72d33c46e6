package de.cybenix.bitmap.quad;

import it.unimi.dsi.fastutil.ints.IntArrays;

import java.util.Iterator;

/**
 * Fixed-capacity column table of quads. Sorting permutes only the order array and never moves
 * column data, so the table can be re-sorted into another order at any time.
 */
public class TemporaryQuadruples {

    private final int capacity;

    /**
     * When true, the iterator drops triples that occur only with positive graphs and never with
     * graph 0.
     */
    boolean skipRetractions = true;

    // column data structures
    int[] subjects;
    int[] predicates;
    int[] objects;
    int[] graphs;
    /**
     * QuadComparator indexes this by OrderComponent codes, so the slots must stay subjects,
     * predicates, objects, graphs.
     */
    int[][] columns;

    // physical sorting interface
    int[] order;

    // index of the first unused (all zero) row aka number of rows
    private int size = 0;

    private final int unsetSubject = -1;
    private final int unsetPredicate = -1;
    private final int unsetObject = -1;
    private final int unsetGraph = -1;

    // contains the sort order
    private SortOrder sortOrder = null;

    public TemporaryQuadruples(int capacity) {
        this.capacity = capacity;
        init();
    }

    private void init(){
        subjects = new int[capacity];
        predicates = new int[capacity];
        objects = new int[capacity];
        graphs = new int[capacity];
        columns = new int[4][];
            columns[0] = subjects;
            columns[1] = predicates;
            columns[2] = objects;
            columns[3] = graphs;
        // order spans the full capacity, unused all-zero rows included; the iterator skips them by
        // their zero subject.
        order = new int[capacity];
        for(int i = 0; i < order.length; i++) this.order[i] = i;
    }

    /**
     * Adds a new quad to the table.
     */
    public void add(int subject, int predicate, int object, int graph){
        // Adding past capacity throws ArrayIndexOutOfBoundsException.
        subjects[size] = subject;
        predicates[size] = predicate;
        objects[size] = object;
        graphs[size] = graph;
        size++;
    }

    /**
     * Sorts this table according to the given sort order.
     */
    public void sortStable(SortOrder sortOrder){
        IntArrays.mergeSort(
                order,
                new QuadComparator(this, sortOrder)
        );
        this.sortOrder = sortOrder;
    }

    /**
     * Sorts this table according to the given {@link SortOrder}.
     */
    public void sortParallel(SortOrder sortOrder){
        // This sort is not stable, but the comparator ties only rows equal in all four columns, so
        // the result matches sortStable.
        IntArrays.parallelQuickSort(
                order,
                new QuadComparator(this, sortOrder)
        );
        this.sortOrder = sortOrder;
    }

    public Iterator<OrderedQuad> iterator(){
        return new QuadIterator(this);
    }

    public SortOrder getSortOrder(){
        return this.sortOrder;
    }

    public void setSkipRetractions(boolean skipRetractions) {
        this.skipRetractions = skipRetractions;
    }
}
