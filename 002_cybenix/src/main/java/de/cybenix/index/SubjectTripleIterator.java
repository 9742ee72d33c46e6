/*
 * Maps each index from a supplied iterator to one Annotation by walking three levels of a
 * QuadSource. The first level is the graph column at the index. The predicate and object columns
 * are reached next through selects on the end bit sequences. Last comes a position offset by the
 * triple count. init caches the columns once, and one shared Annotation is refilled on every call.
 */
package de.cybenix.index;

import de.cybenix.rdf.bitmap.quadruples.Annotation;
import de.cybenix.rdf.bitmap.quadruples.QuadSource;
import de.cybenix.rdf.bitmap.triples.iteration.TripleIterator;
import de.cybenix.rdf.compact.BitSequence;
import de.cybenix.rdf.compact.CompactIntArray;

import java.util.Iterator;

public class SubjectTripleIterator implements TripleIterator {

    private final QuadSource source;
    private final Iterator<Integer> subjectIterator;

    private int subjectIndex, predicateIndex, objectIndex, tripleOffset;
    private long baseOffset;
    private BitSequence objectEnds, predicateEnds, subjectEnds;
    private CompactIntArray objectValues, predicateValues, graphValues;
    private final Annotation annotation = new Annotation();

    public SubjectTripleIterator(QuadSource source, Iterator<Integer> subjectIterator) {
        this.source = source;
        this.subjectIterator = subjectIterator;
        init();
    }

    private void init() {
        baseOffset = source.getTripleCount();
        objectEnds = source.getObjectEnds();
        predicateEnds = source.getPredicateEnds();
        subjectEnds = source.getSubjectEnds();
        objectValues = source.getObjectValues();
        predicateValues = source.getPredicateValues();
        graphValues = source.getGraphValues();
    }

    @Override
    public boolean hasNext() {
        return subjectIterator.hasNext();
    }

    /**
     * Each column fills the role set here: predicateValues supplies the annotation's object and
     * objectValues its predicate. The subject is computed from a position rather than read.
     */
    public Annotation nextAnnotation() {
        subjectIndex = subjectIterator.next();
        annotation.setGraph(graphValues.get(subjectIndex));
        // At each level index 0 has no predecessor to select, so position 0 is used directly. Any
        // other index applies select to index - 1.
        if (subjectIndex == 0) {
            predicateIndex = 0;
            annotation.setObject(predicateValues.get(0));
        } else {
            predicateIndex = (int) subjectEnds.select(subjectIndex - 1);
            annotation.setObject(predicateValues.get(predicateIndex));
        }
        if (predicateIndex == 0) {
            objectIndex = 0;
            annotation.setPredicate(objectValues.get(0));
        } else {
            objectIndex = (int) predicateEnds.select(predicateIndex - 1);
            annotation.setPredicate(objectValues.get(objectIndex));
        }
        // Example: a triple count of 50 and tripleOffset 7 give subject 50 + 7 + 1 = 58, and
        // objectIndex 0 gives 51.
        if (objectIndex == 0) {
            annotation.setSubject(baseOffset + 1);
        } else {
            tripleOffset = (int) objectEnds.select(objectIndex - 1);
            annotation.setSubject(baseOffset + tripleOffset + 1);
        }
        return annotation;
    }

    public long getPredicateIndex() {
        return predicateIndex;
    }

    public long getSubjectIndex() {
        return subjectIndex;
    }

    /**
     * Reports the length of the graph column, not the number of indexes the subject iterator will
     * produce.
     */
    @Override
    public long size() {
        return graphValues.size();
    }

    @Override
    public Object next() {
        return nextAnnotation();
    }
}
