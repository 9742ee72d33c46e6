/*
 * One EntryList value with its count, which starts at zero.
 */
package de.cybenix.a.c.mapping;

class Entry {

    final EntryList owner;
    final Object value;
    long count;

    Entry(EntryList owner, Object value) {
        this.owner = owner;
        this.value = value;
        this.count = 0;
    }
}
