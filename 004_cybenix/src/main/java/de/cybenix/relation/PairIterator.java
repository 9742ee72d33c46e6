/*
 * Reads a PairRelation's store two entries per step into a single reused Pair2; callers must copy
 * it before advancing.
 */
package de.cybenix.relation;

import java.util.Iterator;

class PairIterator implements Iterator {


    int index;
    final Pair2 current;
    final PairRelation owner;

    PairIterator(PairRelation owner) {
        this.owner = owner;
        this.index = 0;
        current = new Pair2();
    }

    @Override
    public boolean hasNext() {
        return index < owner.store.getSize();
    }

    public Pair2 nextPair() {
        // index advances twice, once for each half of the pair.
        current.setFirst(owner.store.get(index++));
        current.setSecond(owner.store.get(index++));
        return current;
    }
    @Override
    public Object next() {
        return nextPair();
    }
}
