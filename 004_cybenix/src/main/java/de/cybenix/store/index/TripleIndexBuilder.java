package de.cybenix.store.index;

import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitmap.quad.SortOrder;
import de.cybenix.bitvector.BlockBitVector;
import de.cybenix.bitvector.CompactIntSequence;

/**
 * Builds triple indices from quads.
 * This builder expects the input quads to be already sorted in the sort order specified in the constructor.
 */

public class TripleIndexBuilder {

    /**
     * One sequence per component, in the builder's sort order rather than literally S, P, O, G.
     * They are handed to TripleIndex as the key set and the three edge lists.
     */
    protected final CompactIntSequence subjects;
    protected final CompactIntSequence predicates;
    protected final CompactIntSequence objects;
    protected final CompactIntSequence graphs;

    protected final SortOrder order;

    /**
     * Each mark vector has one bit per entry of the next deeper sequence. A set bit means that
     * entry is the last one under its parent. For (1,2,3,0), (1,2,4,0), (1,5,6,0): predicates
     * [2,5] with subjectMarks [0,1], objects [3,4,6] with predicateMarks [0,1,1], graphs [0,0,0]
     * with objectMarks [1,1,1].
     */
    protected BlockBitVector subjectMarks;
    protected BlockBitVector predicateMarks;
    protected BlockBitVector objectMarks;

    protected long lastSubject;
    protected long lastPredicate;
    protected long lastObject;
    protected long lastGraph;

    protected long curSubject;
    protected long curPredicate;
    protected long curObject;
    protected long curGraph;

    protected OrderedQuad scratch = new OrderedQuad();

    protected TripleRole subjectKind;
    protected TripleRole predicateKind;
    protected TripleRole objectKind;
    protected TripleRole graphKind;


    /**
     * Counts every flushCurrent call, duplicates included. 0 means no quad has been added yet.
     */
    protected long updateCount;



    /**
     * Construct a new triple index builder for the given sort order
     */

    public TripleIndexBuilder(SortOrder order, byte subjects, byte predicates, byte objects, byte graphs) {
        this.order = order;
        this.subjects = new CompactIntSequence(subjects);
        this.predicates = new CompactIntSequence(predicates);
        this.objects = new CompactIntSequence(objects);
        this.graphs = new CompactIntSequence(graphs);
        reset();
    }

    /**
     * Clears marks and cursors only; the four sequences keep their contents.
     */
    void reset() {
        subjectMarks =   new BlockBitVector();
        predicateMarks = new BlockBitVector();
        objectMarks =    new BlockBitVector();

        lastSubject = 0;
        lastPredicate = 0;
        lastObject = 0;
        lastGraph = 0;

        curSubject = 0;
        curPredicate = 0;
        curObject = 0;
        curGraph = 0;

        updateCount = 0;
    }

    /**
     * Together with flushCurrent, these setters let a quad be added without an OrderedQuad.
     */
    public void setCurSubject(long value) { this.curSubject = value; }

    public void setCurPredicate(long value) { this.curPredicate = value; }

    public void setCurObject(long value) { this.curObject = value; }

    public void setCurGraph(long value) { this.curGraph = value; }

    /*
     * Update / add quads to the index.
     * Quads must be sorted in increasing order.
     */

    /**
     * Add the given quad to the index.
     * @param next The quad to be added
     */

    public void add(OrderedQuad next) {
        scratch.set(next.getFirst(), next.getSecond(), next.getThird(), next.getFourth());
        // The components are read from scratch after reordering, so they are taken in the builder's
        // sort order.
        SortOrder.reorder(scratch, SortOrder.SPO, order);

        curSubject = scratch.getFirst();
        curPredicate = scratch.getSecond();
        curObject = scratch.getThird();
        curGraph = scratch.getFourth();

        flushCurrent();

    }

    /**
     * Add the currently set quad to the index.
     */
    public void flushCurrent() {
        // The first quad has no predecessor to compare with, so no marks are written yet.
        if(updateCount == 0) {
            subjects.add(curSubject);
            predicates.add(curPredicate);
            objects.add(curObject);
            graphs.add(curGraph);
        } else {

            // The highest level whose value changed decides the outcome: that level and every
            // deeper level get a new entry. The mark for the closed group is written one level
            // above. A smaller value than the last one aborts the process.
            if (curSubject != lastSubject) {
                if (lastSubject > curSubject) { failUnsorted(); }
                subjects.add(curSubject);
                subjectMarks.append(true);
                predicates.add(curPredicate);
                predicateMarks.append(true);
                objects.add(curObject);
                objectMarks.append(true);
                graphs.add(curGraph);
            } else {
                if (curPredicate != lastPredicate) {
                    if (lastPredicate > curPredicate) {
                        failUnsorted();
                    }
                    subjectMarks.append(false);
                    predicates.add(curPredicate);
                    predicateMarks.append(true);
                    objects.add(curObject);
                    objectMarks.append(true);
                    graphs.add(curGraph);
                } else {
                    if (curObject != lastObject) {
                        if (lastObject > curObject) {
                            failUnsorted();
                        }
                        predicateMarks.append(false);
                        objects.add(curObject);
                        objectMarks.append(true);
                        graphs.add(curGraph);
                    } else {
                        // If the graph is also equal, the quad is an exact duplicate and nothing
                        // is stored.
                        if (curGraph != lastGraph) {
                            if (lastGraph > curGraph) {
                                failUnsorted();
                            }
                            objectMarks.append(false);
                            graphs.add(curGraph);
                        }
                    }
                }
            }
        }
        // Updated even for duplicates, so each later quad is compared with its direct predecessor.
        lastSubject = curSubject;
        lastPredicate = curPredicate;
        lastObject = curObject;
        lastGraph = curGraph;

        updateCount++;
    }

    /**
     * Build the index and return the result.
     * @return The built TripleIndex
     */
    public TripleIndex build() {
        // Closes the last group at each level. An empty builder gets no bits at all.
        if(updateCount > 0) {
            subjectMarks.append(true);
            predicateMarks.append(true);
            objectMarks.append(true);
        }
        // Called after all adds, once the sequences are complete.
        subjects.optimize();
        predicates.optimize();
        objects.optimize();
        graphs.optimize();

        return new TripleIndex(subjects, predicates, objects, graphs, subjectMarks, predicateMarks, objectMarks, order);
    }

    /**
     * Handles resources that are not in the required sort order
     * by printing the last and current values and exiting.
     */

    private void failUnsorted() {
        // Both tuples are printed and an unchecked exception is thrown to the caller.
        try {
            throw new Exception("Resources not sorted in ascending order for BQ index generation!");
        } catch (Exception e) {
            System.out.println("Last: " + lastSubject + " " + lastPredicate + " " + lastObject + " " + lastGraph);
            System.out.println("Current: " + curSubject + " " + curPredicate + " " + curObject + " " + curGraph);

            throw new IllegalStateException(e.getMessage(), e);
        }

    }


}
