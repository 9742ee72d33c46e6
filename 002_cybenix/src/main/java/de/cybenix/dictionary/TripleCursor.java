/*
 * Walks a TripleList's backing list in both directions with an int position. nextTriple reads and
 * then advances, while previousTriple steps back and then reads, so previousTriple right after
 * nextTriple returns the same triple. hasNext compares against the list's count field, and rewind
 * returns to the start.
 */
package de.cybenix.dictionary;

import de.cybenix.core.model.triples.Triple2;
import de.cybenix.core.model.triples.iterators.TripleIterator;

public class TripleCursor implements TripleIterator {

	private final TripleList triples;
	private int position;

	public TripleCursor(TripleList triples) {
		this.triples = triples;
		this.position = 0;
	}

	@Override
	public boolean hasNext() {
		return this.position < this.triples.size();
	}

	public Triple2 nextTriple() {

		return this.triples.triples.get(this.position++);
	}

	public boolean hasPrevious() {
		return this.position > 0;
	}

	public Triple2 previousTriple() {

		return this.triples.triples.get(--this.position);
	}

	public void rewind() {
		this.position = 0;
	}

	@Override
	public long size() {
		return this.triples.size();
	}

	public de.cybenix.core.model.triples.TripleComparator getComparator() {
		return this.triples.getComparator();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object next() {
		return nextTriple();
	}
}
