/*
 * Keeps id triples in an ArrayList together with a comparator, a separate count and a sorted flag.
 * Adding triples, switching to an unequal comparator and rewriting ids all clear the flag;
 * sortTriples sets it, and removeDuplicates acts only while it is set. replaceIds and
 * replaceIdsParallel turn the builder's temporary ids into final ids from a DictionaryArrays. They
 * choose the object's table by the TermKind encoded in the object id.
 */
package de.cybenix.dictionary;

import de.cybenix.core.dictionary.array.ArrayDictionary;
import de.cybenix.core.model.triples.Triple2;

import java.util.ArrayList;
import java.util.Iterator;

public class TripleList {

	final ArrayList<Triple2> triples = new ArrayList<>();
	private de.cybenix.core.model.triples.TripleComparator comparator;

	/**
	 * The add methods and removeDuplicates keep this in step with the list, and size() reports
	 * this field rather than the list's size.
	 */
	private long count;
	private boolean sorted;

	public TripleList(de.cybenix.core.model.triples.TripleComparator comparator) {
		this.comparator = comparator;
	}

	public long size() {
		return count;
	}

	public de.cybenix.core.model.triples.TripleComparator getComparator() {
		return comparator;
	}

	public void setComparator(de.cybenix.core.model.triples.TripleComparator comparator) {
		// The equals check keeps sorted set when an equal comparator is passed, so no needless
		// resort follows.
		if (!this.comparator.equals(comparator)) {
			this.comparator = comparator;
			this.sorted = false;
		}
	}

	public void addTriples(Triple2... newTriples) {
		for (Triple2 triple : newTriples) {
			// Each argument is stored as a new Triple2 built from it, so later setIds calls change
			// the stored object and not the caller's.
			this.triples.add(new Triple2(triple));
			this.count++;
		}
		this.sorted = false;
	}

	/**
	 * Adds a single triple given by its subject, predicate and object IDs.
	 */
	public void addTriple(long s, long p, long o) {
		this.triples.add(new Triple2(s,p,o));
		this.count++;
		this.sorted = false;
	}

	/**
	 * Sorts the triples with the current comparator unless they are already sorted.
	 */
	public void sortTriples() {
		if (!this.sorted) {
			// List.sort is stable, so triples the comparator finds equal keep their insertion
			// order.
			this.triples.sort(this.comparator);
		}
		this.sorted = true;
	}

	/**
	 * Removes adjacent equal triples, so it depends on sorting to bring equal ones together. With
	 * one or no triple, or while unsorted, it returns without change. Example: sorted [A, A, B, C,
	 * C] copies B to slot 1 and C to slot 2, deposit ends at 2, the list is cut to three entries
	 * and count becomes 3.
	 */
	public void removeDuplicates() {
		if (this.triples.size() > 1 && this.sorted) { // check some prerequisites

			if (!this.sorted) {
				throw new IllegalArgumentException("Cannot remove duplicates unless sorted");
			}


			// compact list, i.e., move duplicate-free entries to the beginning
			int deposit = 0;
			for (int i = 1; i < this.triples.size(); i++) {
				if (!this.triples.get(i).equals(this.triples.get(deposit))) {
					deposit++;
					this.triples.set(deposit, this.triples.get(i));
				}
			}

			// remove all remaining entries behind the compacted part
			while (this.triples.size() > deposit + 1) {
				this.triples.remove(this.triples.size()-1);
			}

			// support memory efficiency
			this.triples.trimToSize();

			this.count = deposit + 1;
		}
	}

	/**
	 * Replaces the temporary IDs of all triples by the final IDs, in parallel.
	 */
	public void replaceIdsParallel(DictionaryArrays da) {

		this.sorted = false;

		// each element does not depend on the ordering => easily parallelizable
		this.triples.stream().parallel().forEach(triple -> {
			final ArrayDictionary<? extends Object> objDict;
			final long subjectId, predicateId, objectId;
			switch (TermKind.kindOf(triple.getObject())) {
				case IRI:
					objDict = da.iriDict;
					break;
				case STRING_LITERAL:
					objDict = da.stringDict;
					break;
				case BIG_DECIMAL_LITERAL:
					objDict = da.decimalDict;
					break;
				case DATE_TIME_LITERAL:
					objDict = da.dateTimeDict;
					break;
				case DATE_LITERAL:
					objDict = da.dateDict;
					break;
				case TIME_LITERAL:
					objDict = da.timeDict;
					break;
				case BOOLEAN_LITERAL:
					objDict = da.booleanDict;
					break;
				default:
					// An object kind without a table throws here, which stops the stream.
					throw new IllegalArgumentException();
			}

			subjectId = da.subjectDict.getIndex(TermKind.indexOf(triple.getSubject())-1);
			predicateId = da.predicateDict.getIndex(triple.getPredicate()-1);
			objectId = objDict.getIndex(TermKind.indexOf(triple.getObject())-1);

			triple.setIds((int) subjectId, (int) predicateId, (int) objectId);
		});
	}

	/**
	 * Runs the same lookups as replaceIdsParallel, but in order. If an unmapped object kind
	 * throws, the triples before it keep their new ids.
	 */
	public void replaceIds(DictionaryArrays da) {
		this.sorted = false;

		for (Triple2 triple : this.triples) {
			final ArrayDictionary<? extends Object> objDict;
			final long subjectId, predicateId, objectId;
			switch (TermKind.kindOf(triple.getObject())) {
				case IRI:
					objDict = da.iriDict;
					break;
				case STRING_LITERAL:
					objDict = da.stringDict;
					break;
				case BIG_DECIMAL_LITERAL:
					objDict = da.decimalDict;
					break;
				case DATE_TIME_LITERAL:
					objDict = da.dateTimeDict;
					break;
				case DATE_LITERAL:
					objDict = da.dateDict;
					break;
				case TIME_LITERAL:
					objDict = da.timeDict;
					break;
				case BOOLEAN_LITERAL:
					objDict = da.booleanDict;
					break;
				default:
					throw new IllegalArgumentException();
			}

			subjectId = da.subjectDict.getIndex(TermKind.indexOf(triple.getSubject())-1);
			predicateId = da.predicateDict.getIndex(triple.getPredicate()-1);
			objectId = objDict.getIndex(TermKind.indexOf(triple.getObject())-1);

			triple.setIds((int) subjectId, (int) predicateId, (int) objectId);
		}
	}

	/**
	 * Returns ArrayList's own iterator, which fails fast if the list changes during iteration.
	 */
	public Iterator<Triple2> iterator() {
		return this.triples.iterator();
	}

	public Iterator<Triple2> tripleIterator() {
		return new TripleListIterator(this);
	}
}
