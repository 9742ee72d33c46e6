/*
 * Declares a section mapping comparable values to long IDs and back, with size and iteration.
 */
package de.cybenix.dictionary;

import java.util.Iterator;

public interface IdSection<E extends Comparable<? super E>> {

  E getValue(long id);

  long getId(E value);

  long size();

  Iterator<E> iterator2();

  long lookupId(E value);

  long lookupIdOrZero(E value);
}
