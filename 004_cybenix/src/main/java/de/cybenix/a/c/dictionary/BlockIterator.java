/*
 * Walks a front-coded BlockedDictionary one entry at a time and decodes each term's bytes from the
 * shared byte list. The first entry of a block is stored whole. Every later entry in the block is
 * rebuilt from the previous entry plus a stored suffix, so iteration must start at a block head
 * and move forward. position is the byte offset of the next encoded entry, index is the 0-based
 * number of the next entry, and last is the final entry number to return.
 */
package de.cybenix.a.c.dictionary;

import de.cybenix.dictionary.build.ByteArrayPair;
import de.cybenix.dictionary.build.LongIntPair;
import de.cybenix.dictionary.build.VarByteCodec;

import it.unimi.dsi.fastutil.BigList;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class BlockIterator implements Iterator<byte[]> {

    final BlockedDictionary owner;

    private long position;
    private byte[] current;
    private long index;
    private final long last;

    public BlockIterator(BlockedDictionary owner) {
        this.position = 0L;
        this.current = null;
        this.index = 0L;
        this.owner = owner;
        this.last = owner.count - 1L;
    }

    /**
     * Starts at the head of the given block and stops at the end of that block or at the end of
     * the dictionary. Example with blockSize 4 and count 10: block 2 gives index 8 and last =
     * min(11, 9) = 9.
     */
    public BlockIterator(BlockedDictionary owner, long block) {
        this.position = 0L;
        this.current = null;
        this.index = 0L;
        this.owner = owner;
        this.position = owner.blockOffsets.get(block);
        this.index = block * (long) owner.blockSize;
        this.last = Math.min((block + 1L) * (long) owner.blockSize - 1L, owner.count - 1L);
    }

    @Override
    public boolean hasNext() {
        return this.index <= this.last;
    }

    public void readFullEntry() {
        ByteArrayPair entry = this.owner.readBlock(this.position);
        this.current = entry.getBytes();
        this.position += (long) entry.getLength();
    }

    public void readFrontCodedEntry() {

        byte[] lastBytes = this.current;
        // A front-coded entry begins with a variable-length count of the leading bytes it shares
        // with the previous entry; getShift is how many bytes that count occupies.
        LongIntPair v = VarByteCodec.readVarLong((BigList) this.owner.bytes, this.position);
        int overlapLen = (int) v.getValue();
        this.position += (long) v.getShift();
        ByteArrayPair block = this.owner.readBlock(this.position);
        byte[] blockBytes = block.getBytes();
        this.position += (long) block.getLength();
        this.current = this.owner.concat(lastBytes, blockBytes, overlapLen);
    }

    public byte[] nextBytes() {

        // Entries whose number is a multiple of blockSize are block heads and are stored whole;
        // every other entry needs current from the previous call.
        if (this.index % (long) this.owner.blockSize == 0L) {
            this.readFullEntry();
        } else {
            this.readFrontCodedEntry();
        }

        ++this.index;
        return this.current;
    }

    public String nextString() {
        return new String(this.nextBytes(), StandardCharsets.UTF_8);
    }

    @Override
    public byte[] next() {
        return this.nextBytes();
    }

}
