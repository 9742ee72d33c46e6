package de.cybenix.dictionary.section;

import de.cybenix.dictionary.VarInt;

import java.util.Iterator;

/**
 * Walks a FrontCodedDictionary's bytes forward over either the whole dictionary or a single block,
 * rebuilding each entry from the one before it. offset is the byte position of the next unread
 * entry, index is the position next() returns, and last is the inclusive final position. Entries
 * must be read in order, because each suffix entry needs the previous one.
 */
public class FrontCodedIterator implements Iterator<byte[]> {

    private long offset = 0;
    private byte[] previous;
    private byte[] current;
    private long index = 0;
    private long last = 0;
    final FrontCodedDictionary dictionary;

    public FrontCodedIterator(FrontCodedDictionary dictionary) {
        this.dictionary = dictionary;
        this.last = dictionary.size - 1;
    }

    public FrontCodedIterator(FrontCodedDictionary dictionary, long n) {
        this.dictionary = dictionary;
        offset = dictionary.pointers.get(n);
        index = n * dictionary.bucketSize;
        // Stops at the block's end or at the dictionary's last entry: bucketSize 16, block 2 and
        // size 40 give index 32 and last min(47, 39) = 39.
        last = Math.min(((n + 1) * dictionary.bucketSize) - 1, dictionary.size - 1);
    }

    @Override
    public boolean hasNext() {
        return index <= last;
    }

    public void readBlockStart() {
        current = dictionary.readStringAt(offset);
        offset += current.length + 1;
    }

    public void readSuffixEntry() {
        previous = current;
        int commonPrefixLength = (int) VarInt.readVarLong(dictionary.data, offset);
        int len = VarInt.varLongLength(commonPrefixLength);
        offset += len;
        byte[] suffix = dictionary.readStringAt(offset);
        offset += suffix.length + 1;
        current = dictionary.joinPrefix(previous, suffix, commonPrefixLength);
    }


    public byte[] nextEntry() {
        // Positions that are multiples of bucketSize are block heads stored whole, with no prefix
        // length.
        if (index % dictionary.bucketSize == 0) readBlockStart();
        else readSuffixEntry();
        index++;
        return current;
    }

    public long position() {
        return index;
    }

    @Override
    public byte[] next() {
        return nextEntry();
    }
}
