package de.cybenix.dictionary.section;

import com.google.common.collect.Streams;

import de.cybenix.core.array.CompactIntArray;
import de.cybenix.dictionary.IdSection;
import de.cybenix.dictionary.VarInt;
import de.cybenix.core.util.ByteArrayUtils;

import it.unimi.dsi.fastutil.bytes.ByteBigArrayBigList;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;

import org.tinylog.Logger;

/**
 * Entries are stored in blocks of bucketSize. The first entry of a block is stored whole, then a
 * zero byte. Each later entry is stored as a VarInt common-prefix length with the previous entry,
 * then the remaining suffix bytes, then a zero byte. Entries must not contain a zero byte, and
 * they must be in ascending ByteArrayUtils.compare order, because lookups binary-search the block
 * heads.
 */
public class FrontCodedDictionary implements IdSection, Serializable {

    ByteBigArrayBigList data;
    /**
     * Byte offset in data of each block's first entry, so pointers.size() is the number of blocks.
     */
    CompactIntArray pointers;
    int bucketSize;
    long size;

    private FrontCodedDictionary() {
    }

    public FrontCodedDictionary(ByteBigArrayBigList data, CompactIntArray pointers, int bucketSize, long size) {
        this.data = data;
        this.pointers = pointers;
        this.bucketSize = bucketSize;
        this.size = size;
    }

    /**
     * Returns the zero-based position of the string in this dictionary.
     * Also, can return -1 if this s does not exist in this dictionary.
     */
    public long lookupExact(byte[] s) {
        // Search for block
        long blockInsertionPoint = binarySearchBlock(s);

        // Return if s was found and it was the by position block start
        if (blockInsertionPoint >= 0) {
            return blockInsertionPoint * bucketSize;
        }

        // Return if s was not found at all
        if (blockInsertionPoint == -1) {
            return -1;
        }

        // Do a front decoding scan
        long block = -blockInsertionPoint - 2;
        FrontCodedIterator it = new FrontCodedIterator(this, block);
        long position = block * bucketSize;
        // The binary search already found the block head unequal to s, so the head is skipped.
        it.next();
        position++;
        while (it.hasNext()) {
            byte[] entry = it.next();
            int cmp = ByteArrayUtils.compare(s, entry);
            if (cmp == 0) {
                return position;
            } else if (cmp < 0) {
                return -1;
            }
            position++;
        }
        return -1;
    }

    /**
     * Ids are 1-based and 0 is never a valid id. For example, with bucketSize 16, id 20 is
     * position 19, which is block 1, offset 3.
     */
    public String getEntry(long id) {
        if (id < 1 || id > size) {
            return null;
        }
        long position = id - 1;
        return decodeEntry(position / bucketSize, position % bucketSize);
    }

    public long indexOf(String string) {
        long i = lookupExact(string.getBytes(StandardCharsets.UTF_8));
        // Maps the 0-based position to a 1-based id, with 0 meaning not found.
        if (i >= 0) return i + 1;
        else return 0;
    }

    /**
     * Compares only block heads. It returns the matching block number, or -(insertion point + 1)
     * in the same way as Arrays.binarySearch, so -1 means s sorts before the first head.
     */
    public long binarySearchBlock(byte[] s) {
        long low = 0;
        long high = pointers.size() - 1;
        while (low <= high) {
            long mid = (low + high) >>> 1;
            byte[] midVal = readStringAt(this.pointers.get(mid));
            int cmp = ByteArrayUtils.compare(midVal, s);
            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }
        return -(low + 1);  // key not found.
    }

    /**
     * Decodes the entry at a given position inside a given block.
     *
     * @param n The number of the block.
     * @param offset The position of the entry inside the block.
     * @return The decoded entry.
     */
    public String decodeEntry(long n, long offset) {

        long dataPosition = this.pointers.get(n);
        byte[] previousString = readStringAt(dataPosition);

        if (Logger.isTraceEnabled()) {
            Logger.trace("=====================================================");
            Logger.trace("Get entry, block number: " + n + ", position in block: " + offset);
            // Dumps the whole data array, so it costs memory proportional to the dictionary when
            // trace is on.
            Logger.trace("Data: " + Arrays.toString(this.data.toByteArray()));
            Logger.trace("=====================================================");
            Logger.trace("Block base string: " + new String(previousString, StandardCharsets.UTF_8));
            Logger.trace("Block base string as array: " + Arrays.toString(previousString));
        }

        // Let's move to the offset position
        if (offset == 0) {
            return new String(previousString, StandardCharsets.UTF_8);
        }

        byte[] currentString = null;
        // Skips the head and its zero terminator.
        dataPosition += previousString.length + 1;

        // Every entry before offset must be rebuilt, because each suffix depends on the full
        // previous entry.
        for (int i = 1; i <= offset; i++) {
            if (Logger.isTraceEnabled()) {
                Logger.trace("=====================================================");
                Logger.trace("Current data position: " + dataPosition);
            }
            // skip common prefix length
            int commonPrefixLength = (int) VarInt.readVarLong(this.data, dataPosition);
            // The skip must be the same number of bytes VarInt.writeVarLong wrote for this value.
            dataPosition += VarInt.varLongLength(commonPrefixLength);

            // Get UTF8 array at dataPosition
            currentString = readStringAt(dataPosition);

            // Skip the UTF8 array in the binary data
            dataPosition += (currentString.length + 1);

            if (Logger.isTraceEnabled()) {
                Logger.trace("Common prefix length: " + commonPrefixLength);
                Logger.trace("Suffix: " + new String(currentString, StandardCharsets.UTF_8));
                Logger.trace("Suffix as array: " + Arrays.toString(currentString));
            }

            currentString = joinPrefix(previousString, currentString, commonPrefixLength);

            if (Logger.isTraceEnabled()) {
                Logger.trace("Restored string: " + new String(currentString, StandardCharsets.UTF_8));
            }

            previousString = currentString;
        }

        if (Logger.isTraceEnabled()) {
            Logger.trace("=====================================================");
        }
        return new String(currentString, StandardCharsets.UTF_8);
    }

    /**
     * Reads up to, but not including, the next zero byte. The position must point at the start of
     * a string, not at a VarInt.
     */
    protected byte[] readStringAt(long dataPosition) {
        // Find next zero byte
        int l = 0;
        long p = dataPosition;
        while (data.getByte(p++) != 0) l++;
        // Copy the byte array
        byte[] result = new byte[l];
        data.getElements(dataPosition, result, 0, l);
        return result;
    }

    /**
     * commonPrefixLength must not exceed previousString.length. The builder guarantees this by
     * measuring it against the previous entry.
     */
    protected byte[] joinPrefix(byte[] previousString, byte[] currentString, int commonPrefixLength) {
        byte[] restoredString = new byte[commonPrefixLength + currentString.length];
        System.arraycopy(previousString, 0, restoredString, 0, commonPrefixLength);
        System.arraycopy(currentString, 0, restoredString, commonPrefixLength, currentString.length);
        return restoredString;
    }

    public Iterator<byte[]> byteIterator() {
        return new FrontCodedIterator(this);
    }

    @Override
    public long size() {
        return size;
    }

    @Override
    public Iterator<String> valueIterator() {
        return Streams.stream(byteIterator()).map(bs -> new String(bs, StandardCharsets.UTF_8)).iterator();
    }

    public long floorIndexOf(String string) {
        long i = lookupFloor(string.getBytes(StandardCharsets.UTF_8));
        if (i >= 0) return i + 1;
        else return 0;
    }

    private long lookupFloor(byte[] s) {
        // Search for block
        long blockInsertionPoint = binarySearchBlock(s);

        // Return if s was found and it was the by position block start
        if (blockInsertionPoint >= 0) {
            return blockInsertionPoint * bucketSize;
        }

        // Return if s was not found at all
        if (blockInsertionPoint == -1) {
            return -1;
        }

        // Do a front decoding scan
        long block = -blockInsertionPoint - 2;
        FrontCodedIterator it = new FrontCodedIterator(this, block);
        long position = block * bucketSize;
        it.next();
        position++;
        while (it.hasNext()) {
            byte[] entry = it.next();
            int cmp = ByteArrayUtils.compare(entry, s);
            if (cmp == 0) {
                return position;
            } else if (cmp > 0) {
                // The previous entry is the floor. It is at least the block head, which sorts
                // below s.
                return position - 1;
            }
            position++;
        }
        return position - 1;
    }

    public long ceilingIndexOf(String string) {
        long i = lookupCeiling(string.getBytes(StandardCharsets.UTF_8));
        if (i >= 0) return i + 1;
        else return 0;
    }

    private long lookupCeiling(byte[] s) {
        // Search for block
        long blockInsertionPoint = binarySearchBlock(s);

        // Return if s was found and it was the by position block start
        if (blockInsertionPoint >= 0) {
            return blockInsertionPoint * bucketSize;
        }

        // If s sorts before the first head, the first entry is the ceiling
        if (blockInsertionPoint == -1) {
            return size > 0 ? 0 : -1;
        }

        // Do a front decoding scan
        long block = -blockInsertionPoint - 2;
        FrontCodedIterator it = new FrontCodedIterator(this, block);
        long position = block * bucketSize;
        it.next();
        position++;
        while (it.hasNext()) {
            byte[] entry = it.next();
            int cmp = ByteArrayUtils.compare(entry, s);
            if (cmp == 0) {
                return position;
            } else if (cmp > 0) {
                // The first entry larger than s is the ceiling.
                return position;
            }
            position++;
        }
        // s sorts after the block's last entry, so the next block's head is the ceiling
        return position < size ? position : -1;
    }

    @Override
    public long floorIdOf(Comparable entry) {
        return floorIndexOf((String) entry);
    }

    @Override
    public long ceilingIdOf(Comparable entry) {
        return ceilingIndexOf((String) entry);
    }

    @Override
    public long idOf(Comparable entry) {
        return indexOf((String) entry);
    }

    @Override
    public Comparable getValue(long id) {
        return getEntry(id);
    }
}
