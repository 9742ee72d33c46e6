/*
 * Maps terms, held as byte strings, to 1-based ids and back by reading a front-coded byte list in
 * which every blockSize entries form a block. Each block starts with a whole zero-terminated
 * entry, followed by entries stored as a variable-length shared-prefix count and a zero-terminated
 * suffix. blockOffsets holds the byte offset of each block head. Lookups binary search the heads
 * with searchBlock and then scan one block with a BlockIterator, so entries must ascend in
 * unsigned byte order. Internal positions are 0-based, and the public id methods add one and
 * return 0 for no match.
 */
package de.cybenix.a.c.dictionary;

import com.google.common.collect.Streams;

import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.dictionary.build.ByteArrayPair;
import de.cybenix.dictionary.build.LongIntPair;
import de.cybenix.dictionary.build.TermIndex;
import de.cybenix.dictionary.build.VarByteCodec;
import de.cybenix.util.CommonPrefix;

import it.unimi.dsi.fastutil.BigList;
import it.unimi.dsi.fastutil.bytes.ByteBigArrayBigList;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class BlockedDictionary implements TermIndex, Serializable {

    ByteBigArrayBigList bytes;
    CompactIntSequence blockOffsets;

    int blockSize;
    long count;

    private BlockedDictionary() {
    }

    public BlockedDictionary(ByteBigArrayBigList bytes, CompactIntSequence blockOffsets, int blockSize, long count) {
        this.bytes = bytes;
        this.blockOffsets = blockOffsets;
        this.blockSize = blockSize;
        this.count = count;
    }

    /**
     * Returns the 0-based position of an exact match, or -1. A result of -(low + 1) from
     * searchBlock becomes low - 1, the last block whose head is below the key; for example, -4
     * gives low 3 and block 2.
     */
    private long findBytes(byte[] key) {
        long block = this.searchBlock(key);
        if (block >= 0L) {
            return block * (long) this.blockSize;
        } else if (block == -1L) {
            return -1L;
        } else {
            // the correct block to search is block position * block size + the search returned position in block
            block = -block - 2L;
            // search for the term until we find an appropriate insertion position
            Iterator iter = new BlockIterator(this, block);
            long position = block * (long) this.blockSize;
            long searchResult = -1L;
            iter.next(); // skip first term which is not front coded
            ++position;
            while (iter.hasNext()) {
                // Entries ascend, so the scan stops at the first entry above the key. If the scan
                // reaches the end of the block, the key lies between this block and the next head
                // and is absent.
                int comparison = CommonPrefix.compareUnsigned(key, (byte[]) iter.next());
                if (comparison == 0) {
                    searchResult = position;
                    break;
                }

                if (comparison < 0) { // passed the key's position, so it is absent
                    break;
                }

                ++position;
            }

            return searchResult;
        }
    }

    public String getString(long index) {
        // Ids run from 1 to count. With blockSize 8, id 10 is position 9, which is entry 1 of
        // block 1.
        if (index >= 1L && index <= this.count) {
            long actualIndex = index - 1L;
            return this.getStringAt(actualIndex / (long) this.blockSize, actualIndex % (long) this.blockSize);
        } else {
            return null;
        }
    }

    public long indexOf(String key) {
        long result = this.findBytes(key.getBytes(StandardCharsets.UTF_8));
        return result >= 0L ? result + 1L : 0L;
    }

    /**
     * Binary search over block heads only. Returns the block index when a head equals the key;
     * otherwise returns -(low + 1), where low is the number of heads below the key, so -1 means
     * the key precedes every head.
     */
    public long searchBlock(byte[] key) {

        // Do a binary search on the first entries of each block
        long low = 0L;
        long high = this.blockOffsets.getSize() - 1L;

        while (low <= high) {
            // + binds tighter than >>>, so this computes (low + high) >>> 1, and the unsigned
            // shift keeps the midpoint non-negative even if the sum overflows.
            long mid = low + high >>> 1;
            long offset = this.blockOffsets.get(mid);
            ByteArrayPair block = this.readBlock(offset);
            byte[] sample = block.getBytes();
            int comparison = CommonPrefix.compareUnsigned(sample, key);

            if (comparison < 0) {
                low = mid + 1L;
            } else {
                if (comparison <= 0) {
                    return mid;
                }
                high = mid - 1L;
            }
        }

        return -(low + 1L);
    }

    /**
     * Decodes the block head and then position front-coded entries in turn, because each entry
     * needs the one before it; the cost grows with position.
     */
    public String getStringAt(long block, long position) {
        if (block >= 0L && block < this.blockOffsets.getSize()) {
            if (position < 0L) {
                throw new IndexOutOfBoundsException(String.format("Provided position in block %s: %s", block, position));
            } else {
                long offset = this.blockOffsets.get(block);
                ByteArrayPair head = this.readBlock(offset);
                long pos = offset + head.getLength();
                byte[] lastBytes = head.getBytes();

                for (int i = 1; i <= position; ++i) {
                    ByteArrayPair overlap = this.readSuffix(pos, lastBytes, i);
                    pos += (long) overlap.getLength();
                    lastBytes = overlap.getBytes();
                }

                return new String(lastBytes, StandardCharsets.UTF_8);
            }
        } else {
            throw new IndexOutOfBoundsException("Invalid block: " + block);
        }
    }

    /**
     * Reads the zero-terminated entry at byte offset index. The returned length includes the
     * terminator, so adding it to the offset reaches the next item: bytes 'a' 'b' 0 give a 2-byte
     * array and length 3. Because zero ends an entry, an entry cannot contain a zero byte.
     */
    protected ByteArrayPair readBlock(long index) {
        int len = 0;

        long pos;
        for (pos = index; this.bytes.getByte(pos) != 0; ++len) {
            ++pos;
        }

        ++pos;
        byte[] barray = new byte[len];
        this.bytes.getElements(index, barray, 0, len);
        return new ByteArrayPair(barray, (int) (pos - index));
    }

    /**
     * Decodes one front-coded entry against the previous entry's bytes. Returns the rebuilt bytes
     * and the total bytes consumed: the width of the prefix count plus the suffix and its
     * terminator.
     */
    private ByteArrayPair readSuffix(long position, byte[] lastBytes, int blockPosition) {
        LongIntPair v = VarByteCodec.readVarLong((BigList) this.bytes, position);
        int overlapLen = (int) v.getValue();
        int overlapByte = v.getShift();
        ByteArrayPair block = this.readBlock(position + (long) overlapByte);
        overlapByte += block.getLength();
        byte[] combined = this.concat(lastBytes, block.getBytes(), overlapLen);
        return new ByteArrayPair(combined, overlapByte);
    }

    /**
     * Keeps the first overlapLen bytes of a and appends b; a = apple, overlapLen 3 and b = ly give
     * apply. overlapLen must not exceed a.length.
     */
    protected byte[] concat(byte[] a, byte[] b, int overlapLen) {
        byte[] combined = new byte[overlapLen + b.length];
        System.arraycopy(a, 0, combined, 0, overlapLen);
        System.arraycopy(b, 0, combined, overlapLen, b.length);
        return combined;
    }

    protected String concatString(byte[] a, byte[] b, int overlapLen) {
        byte[] combined = this.concat(a, b, overlapLen);
        return new String(combined, StandardCharsets.UTF_8);
    }

    public BlockIterator blockIterator() {
        return new BlockIterator(this);
    }

    @Override
    public long size() {
        return this.count;
    }

    @Override
    public Iterator<String> iterator() {
        return Streams.stream(blockIterator()).map(term -> new String(term, StandardCharsets.UTF_8)).iterator();
    }

    public long floorId(String constant) {
        long result = this.floorBytes(constant.getBytes(StandardCharsets.UTF_8));
        return result >= 0L ? result + 1L : 0L;
    }

    private long floorBytes(byte[] key) {

        long block = this.searchBlock(key);
        if (block >= 0L) {
            return block * (long) this.blockSize;
        } else if (block == -1L) {
            return -1L;
        } else {
            // the correct block to search is block position * block size + the search returned position in block
            block = -block - 2L;
            // search for the term until we find an appropriate insertion position
            Iterator iter = new BlockIterator(this, block);
            long position = block * (long) this.blockSize;
            long searchResult = -1L;
            iter.next(); // skip first term which is not front coded
            ++position;
            while (iter.hasNext()) {
                int comparison = CommonPrefix.compareUnsigned((byte[]) iter.next(), key);
                if (comparison == 0) {
                    searchResult = position;
                    break;
                }

                if (comparison > 0) { // the previous term is the greatest one not above the key
                    searchResult = position - 1L;
                    break;
                }

                ++position;
            }

            // If the loop reaches the end of the block, every scanned entry is below the key and
            // position is one past the block, so position - 1 is the last entry of the block; with
            // blockSize 4 and block 1 this is 7.
            return searchResult >= 0L ? searchResult : position - 1L;
        }
    }

    /**
     * Delegates to the floor lookup, so an absent key yields the id of the nearest smaller entry
     * rather than a new id.
     */
    @Override
    public long addOrGetId(Comparable key) {
        return floorId((String) key);
    }

    @Override
    public long getIdIfPresent(Comparable key) {
        return ceilingId((String) key);
    }

    @Override
    public long idOf(Comparable key) {
        return indexOf((String) key);
    }

    @Override
    public Comparable getTerm(long idx) {
        return (Comparable) getString(idx);
    }

    public long ceilingId(String constant) {
        long result = this.ceilingBytes(constant.getBytes(StandardCharsets.UTF_8));
        return result >= 0L ? result + 1L : 0L;
    }

    private long ceilingBytes(byte[] key) {

        long block = this.searchBlock(key);
        if (block >= 0L) {
            return block * (long) this.blockSize;
        } else if (block == -1L) {
            // A key below every head has the first entry as its ceiling, if any entry exists.
            return this.count > 0L ? 0L : -1L;
        } else {
            // the correct block to search is block position * block size + the search returned position in block
            block = -block - 2L;
            // search for the term until we find an appropriate insertion position
            Iterator iter = new BlockIterator(this, block);
            long position = block * (long) this.blockSize;
            long searchResult = -1L;
            iter.next(); // skip first term which is not front coded
            ++position;
            while (iter.hasNext()) {
                int comparison = CommonPrefix.compareUnsigned((byte[]) iter.next(), key);
                if (comparison >= 0) {
                    searchResult = position;
                    break;
                }

                ++position;
            }

            // If no entry in the block reaches the key, position has moved to the next block's
            // head, which searchBlock showed is above the key. That position is returned unless it
            // lies past the last entry. With blockSize 4 and count 10, block 1 returns 8, while
            // the last block returns -1.
            return searchResult >= 0L || position >= this.count ? searchResult : position;
        }
    }
}
