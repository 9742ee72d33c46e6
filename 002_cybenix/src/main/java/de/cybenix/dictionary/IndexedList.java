/*
 * Stores values in an ArrayList in insertion order, each wrapped in an Entry that carries a
 * settable position. IDs are zero-based list indices cast to int. That is why a capacity above
 * Integer.MAX_VALUE is rejected up front.
 */
package de.cybenix.dictionary;

import java.util.ArrayList;
import java.util.List;

public class IndexedList<E> {

  final List entries;

  public IndexedList(long size) {
    if (size > Integer.MAX_VALUE)
      throw new IllegalArgumentException("This mapping class does not support more than 2G entries");
    this.entries = new ArrayList<>((int) size);
  }

  public void add(E literal) {
    entries.add(new Entry(this, literal));
  }

  public void setPosition(long id, long position) {
    // The ID is cast to int, so it must lie between 0 and size() - 1 or the list access throws.
    Entry entry = (Entry) entries.get((int) id);
    entry.position = position;
  }

  public long getPosition(long id) {
    Entry entry = (Entry) entries.get((int) id);
    return entry.position;
  }

  public E get(long id) {
    return (E) ((Entry) entries.get((int) id)).value;
  }

  public long size() {
    return entries.size();
  }
}
