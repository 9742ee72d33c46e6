package de.cybenix.index.btree;

import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.bitvector.BlockBitVector;
import de.cybenix.bitvector.CompactIntSequence;

/**
 * Builder to construct an immutable BTreeIndex
 *
 */
public class BTreeBuilder {

    /**
     * The three id sequences are created once here, and reset() does not replace them.
     */
    protected final CompactIntSequence subjects;
    protected final CompactIntSequence predicates;
    protected final CompactIntSequence objects;
    protected final TripleOrder order;

    protected BlockBitVector subjectBoundaries;
    protected BlockBitVector predicateBoundaries;
    protected long lastSubject;
    protected long lastPredicate;
    protected long lastObject;
    protected long subject;
    protected long predicate;
    protected long object;
    protected TripleRole subjectType;
    protected TripleRole predicateType;
    protected TripleRole objectType;

    protected long count;

    /**
     * Create a builder.
     *
     * @param order desired layout of resulting btree
     */
    public BTreeBuilder(TripleOrder order, byte first, byte second, byte third) {
        this.order = order;
        subjects = new CompactIntSequence(first);
        predicates = new CompactIntSequence(second);
        objects = new CompactIntSequence(third);

        // reset() only clears the boundary vectors, the last/current ids and the count.
        reset();
    }

    /**
     * Reset the builder to re-use it
     */
    void reset() {
        subjectBoundaries = new BlockBitVector();
        predicateBoundaries = new BlockBitVector();
        lastSubject = 0;
        lastPredicate = 0;
        lastObject = 0;
        subject = 0;
        predicate = 0;
        object = 0;
        count = 0;
    }

    /**
     * Set the subject of the next triple to add
     *
     * @param subject subject id
     */
    public void setSubject(long subject) {
        this.subject = subject;
    }

    /**
     * Set the predicate of the next triple to add
     *
     * @param predicate predicate id
     */
    public void setPredicate(long predicate) {
        this.predicate = predicate;
    }

    /**
     * Set the object of the next triple to add
     *
     * @param object object id
     */
    public void setObject(long object) {
        this.object = object;
    }

    /**
     * Add the triple that has been previously set through properties
     */
    public void add() {
        // The first triple fills all three sequences without a boundary bit. The closing bits are
        // appended by build().
        if (count == 0) {
            subjects.add(subject);
            predicates.add(predicate);
            objects.add(object);
        } else {

            // Input must be sorted by subject, then predicate, then object. A triple equal to the
            // previous one adds nothing to the sequences but still raises count.
            if (subject != lastSubject) {
                // new subject
                if (lastSubject > subject) {
                    throwUnsorted();
                }
                subjects.add(subject);
                // One subject bit is kept per predicate entry and one predicate bit per object
                // entry. A true bit ends a run. For example, (1,2,3),(1,2,4),(2,5,6) gives
                // subjects 1,2; predicates 2,5; objects 3,4,6; subject bits 1,1; predicate bits
                // 0,1,1 after build().
                subjectBoundaries.append(true);
                predicates.add(predicate);
                predicateBoundaries.append(true);
                objects.add(object);
            } else if (predicate != lastPredicate) {
                // same subject, new predicate
                if (lastPredicate > predicate) {
                    throwUnsorted();
                }
                subjectBoundaries.append(false);
                predicates.add(predicate);
                predicateBoundaries.append(true);
                objects.add(object);
            } else if (object != lastObject) {
                // same subject and predicate, new object
                if (lastObject > object) {
                    throwUnsorted();
                }
                predicateBoundaries.append(false);
                objects.add(object);
            }
        }

        // These are updated even for a repeated triple, so the next comparison is always against
        // the latest input.
        lastSubject = subject;
        lastPredicate = predicate;
        lastObject = object;

        count++;
    }

    /**
     * Finish building and get the resulting btree
     *
     * @return the BTree containing the added elements
     */
    public BTreeIndex build() {

        // This closes the last run. An empty builder leaves both bit vectors empty.
        if (count > 0) {
            subjectBoundaries.append(true);
            predicateBoundaries.append(true);
        }

        subjects.optimize();
        predicates.optimize();
        objects.optimize();

        return new BTreeIndex(subjects, predicates, objects, subjectBoundaries, predicateBoundaries, order);
    }


    /**
     * This prints the previous and current triple and throws an unchecked exception to the
     * caller.
     */
    private void throwUnsorted() {
        try {
            throw new Exception("Resources not sorted in ascending order for BT index generation!");
        } catch (Exception e) {
            System.out.println("Last: " + lastSubject + " " + lastPredicate + " " + lastObject);
            System.out.println("Current: " + subject + " " + predicate + " " + object);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public CompactIntSequence getSubjects() {
        return subjects;
    }

    public CompactIntSequence getPredicates() {
        return predicates;
    }

    public CompactIntSequence getObjects() {
        return objects;
    }

    public BlockBitVector getSubjectBoundaries() {
        return subjectBoundaries;
    }

    public BlockBitVector getPredicateBoundaries() {
        return predicateBoundaries;
    }

    public TripleOrder getOrder() { return order; }


}
