package de.cybenix.dictionary.build;

import java.util.Iterator;

/**
 * A term index is a mutable mapping from terms/strings to longs.
 */
public interface TermIndex<E extends Comparable<? super E>>
{
	E getTerm(long id);

	long idOf(E term);

	long size();

	Iterator<E> iterator();

	long addOrGetId(E element);

	long getIdIfPresent(E element);
}
