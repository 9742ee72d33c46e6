/*
 * Pairs a stored value with its owning IndexedList and a mutable position that starts at 0.
 */
package de.cybenix.dictionary;

class Entry {

  final Object value;
  long position;
  final IndexedList owner;

  Entry(IndexedList owner, Object value) {
    this.owner = owner;
    this.value = value;
    this.position = 0L;
  }
}
