/*
 * Decodes sorted, packed long values into triples that share one fixed component. The constructor
 * writes the fixed ID into the first component of a single reused Triple2. Each nextTriple splits
 * the next long into a high part for the second component and a low part for the third. Callers
 * that keep a triple must copy it, because the next call overwrites the same object.
 */
package de.cybenix.index;

import de.cybenix.rdf.bitmap.triples.Triple2;
import de.cybenix.rdf.bitmap.triples.TripleComponent;
import de.cybenix.rdf.util.TripleComponents;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.Iterator;

/**
 * Iterator used by IndexBuilder; decodes packed ID pairs into triples of a fixed predicate.
 */
public class EncodedTripleIterator implements Iterator {
    final long predicateId;
    final Iterator<Long> values;
    final byte firstShift;
    final byte secondShift;
    final Triple2 triple;
    long encodedValue;
    final long lowMask;
    final TripleComponent firstComponent;
    final TripleComponent secondComponent;
    final TripleComponent thirdComponent;

    public EncodedTripleIterator(long predicateId, LongArrayList values,
                                 byte firstShift, byte secondShift,
                                 TripleComponent firstComponent,
                                 TripleComponent secondComponent,
                                 TripleComponent thirdComponent
                                 ) {

        this.predicateId = predicateId;
        this.values = values.iterator();
        this.firstShift = firstShift;
        this.secondShift = secondShift;
        this.firstComponent = firstComponent;
        this.secondComponent = secondComponent;
        this.thirdComponent = thirdComponent;
        // Mask for the low bits; with secondShift 32 it keeps bits 0 to 31. Java takes long shift
        // counts modulo 64, so secondShift must stay below 64.
        this.lowMask = (1L << this.secondShift) - 1;
        triple = new Triple2(0, 0, 0);
        TripleComponents.set(firstComponent, triple, this.predicateId);
    }

    @Override
    public boolean hasNext() {
        return this.values.hasNext();
    }

    public Triple2 nextTriple(){
        encodedValue = this.values.next();
        // The unsigned shift keeps the high part non-negative. With shift 32, the value 8589934597
        // gives second 2 and third 5.
        final long second = encodedValue >>> this.secondShift;
        TripleComponents.set(secondComponent, triple, second);
        final long third = lowMask & encodedValue;
        TripleComponents.set(thirdComponent, triple, third);
        return triple;
    }

    @Override
    public Object next() {
        return nextTriple();
    }
}
