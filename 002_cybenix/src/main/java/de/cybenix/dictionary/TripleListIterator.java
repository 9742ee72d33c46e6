/*
 * A raw Iterator over a TripleList's backing list that hands out Triple2 values through
 * nextTriple, with next returning them as Object. remove is Iterator's default, which throws
 * UnsupportedOperationException.
 */
package de.cybenix.dictionary;

import de.cybenix.core.model.triples.Triple2;

import java.util.Iterator;

class TripleListIterator implements Iterator {

	final Iterator<Triple2> delegate;
	final TripleList owner;

	TripleListIterator(TripleList list) {
		this.owner = list;
		this.delegate = this.owner.triples.iterator();
	}

	@Override
	public boolean hasNext() {
		return this.delegate.hasNext();
	}

	public Triple2 nextTriple() {

		return this.delegate.next();
	}

	@Override
	public Object next() {
		return nextTriple();
	}
}
