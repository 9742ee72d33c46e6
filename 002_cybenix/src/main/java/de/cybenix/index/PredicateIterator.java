/*
 * Walks a PredicateIndex three levels deep: predicates in ID order, the entries of each
 * predicate's bitmap, and, for each entry, a run of positions in the store's subject list. Each
 * entry sets the object to its rank in the store's object bitmap plus baseOffset, and select on
 * the subject bitmap gives the bounds of its run. Each call then emits one subject from the run. A
 * single Triple2 is reused for every result.
 */
package de.cybenix.index;

import de.cybenix.rdf.bitmap.triples.Triple2;
import de.cybenix.rdf.bitmap.triples.TripleStore;

import java.util.Collections;
import java.util.Iterator;

import org.roaringbitmap.RoaringBitmap;

public class PredicateIterator implements SkippableIterator {

    private final RoaringBitmap[] bitmaps;
    private RoaringBitmap currentBitmap;
    private Iterator<Integer> objectIterator;
    private long objectId;
    private long predicateOrdinal;
    private final TripleStore dictionary;
    private final Triple2 current;
    private final long predicateCount;
    private long rangeStart;
    private long rangeEnd;
    private final long baseOffset;
    private boolean pending;

    /**
     * Starts before predicate 1 and ends after predicate bitmaps.length.
     */
    public PredicateIterator(PredicateIndex index) {
        this.objectIterator = Collections.emptyIterator();
        this.objectId = 0;
        this.rangeStart=0;
        this.rangeEnd=-1;
        this.pending = false;
        this.bitmaps = index.getBitmaps();
        this.dictionary = index.getDictionary();
        this.current = new Triple2(0, 0, 0);
        this.predicateOrdinal = 0L;
        this.predicateCount = bitmaps.length;
        this.baseOffset = index.getBaseOffset();
    }

    /**
     * Iterates only over the triples of the predicate with ID skipToPredicateId.
     */
    public PredicateIterator(PredicateIndex index, long skipToPredicateId) {
        this.objectIterator = Collections.emptyIterator();
        this.objectId = 0;
        this.rangeStart=0;
        this.rangeEnd=-1;
        this.pending = false;
        this.bitmaps = index.getBitmaps();
        this.dictionary = index.getDictionary();
        this.current = new Triple2(0, 0, 0);
        // Setting the ordinal to p minus 1 and the count to p allows exactly one advancePredicate.
        // For p = 4, the first call moves to predicate 4 and no further predicate follows.
        this.predicateOrdinal = skipToPredicateId - 1L;
        this.predicateCount = skipToPredicateId;
        this.baseOffset = index.getBaseOffset();
    }

    @Override
    public boolean hasNext() {
        // rangeStart <= rangeEnd means subjects of the current entry remain.
        return predicateOrdinal<predicateCount || objectIterator.hasNext() || rangeStart<=rangeEnd;
    }

    public Triple2 nextTriple(){
        // A triple made pending by tryAdvance is returned even when nothing else remains.
        if(!pending && !hasNext()) return null;
        if(pending) {
            pending = false;
            return current;
        }

        if(rangeStart<=rangeEnd){
            // within range of subjects
            advanceSubject();
        }
        else if(objectIterator.hasNext()){
            // advance to next object
            advanceObject();
            advanceSubject();
        }
        else {
            // advance to the next predicate ordinal
            advancePredicate();
            advanceObject();
            advanceSubject();
        }
        return current;
    }

    @Override
    public boolean tryAdvance() {
        // Drops any remaining entries and subjects of the current predicate and loads the first
        // triple of the next predicate. Marking it pending makes the next nextTriple return it
        // without advancing.
        if(predicateOrdinal<predicateCount) {
            advancePredicate();
            advanceObject();
            advanceSubject();
            pending = true;
            return true;
        }
        else return false;
    }

    private void advancePredicate(){
        if(predicateOrdinal==predicateCount) return; // we're done
        predicateOrdinal++;
        current.setPredicate(predicateOrdinal);
        currentBitmap = bitmaps[(int) (predicateOrdinal - 1L)];
        objectIterator = currentBitmap.iterator();
    }

    private void advanceObject(){
        objectId = objectIterator.next();
        if(objectId ==0) current.setObject(baseOffset);
        else current.setObject(dictionary.getObjectBitmap().rank(objectId - 1L) + baseOffset);
        // The run covers positions select(entry)+1 to select(entry+1) inclusive. If those selects
        // give 20 and 23, the entry yields the subjects at positions 21, 22 and 23.
        rangeStart = dictionary.getSubjectBitmap().select(objectId) + 1;
        rangeEnd = dictionary.getSubjectBitmap().select(objectId +1L);
    }

    private void advanceSubject(){
        // The post-increment moves the run forward one position for each emitted triple.
        current.setSubject(dictionary.getSubjects().get(rangeStart++));
    }

    @Override
    public Object next() {
        return nextTriple();
    }
}
