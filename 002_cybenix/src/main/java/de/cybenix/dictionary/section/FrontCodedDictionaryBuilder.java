/*
 * Builds a front-coded string dictionary by appending entries one at a time into a growable byte
 * list plus a table of block start offsets, then hands both to FrontCodedDictionary. Every
 * bucketSize-th entry opens a block and is stored whole. Each other entry is stored as a varint
 * shared-prefix length with its predecessor, then the remaining bytes, and every entry ends in a
 * zero byte. Entries must arrive in ascending byte order, because the built dictionary
 * binary-searches block heads and scans each block in order.
 */
package de.cybenix.dictionary.section;

import de.cybenix.core.array.CompactIntArray;
import de.cybenix.dictionary.IdSection;
import de.cybenix.dictionary.VarInt;
import de.cybenix.core.util.ByteArrayUtils;

import it.unimi.dsi.fastutil.bytes.ByteArrayList;
import it.unimi.dsi.fastutil.bytes.ByteBigArrayBigList;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;

import org.tinylog.Logger;

public class FrontCodedDictionaryBuilder implements SectionWriter {

    private ByteBigArrayBigList data;
    private CompactIntArray pointers;
    private final int bucketSize;
    private final long expectedSize;
    private long count = 0;
    private long dataSize = 0;
    private ByteArrayList previous = new ByteArrayList();
    private ByteArrayList current = new ByteArrayList();
    private final ByteArrayList suffix = new ByteArrayList();

    public FrontCodedDictionaryBuilder(int bucketSize, long expectedSize) {
        this.bucketSize = bucketSize;
        this.expectedSize = expectedSize;
        this.init();
    }

    public FrontCodedDictionaryBuilder(long expectedSize) {
        this.bucketSize = 16;
        this.expectedSize = expectedSize;
        this.init();
    }

    private void init() {
        // The initial byte capacity is 50 bytes per expected entry, and the list still grows past
        // it when adds exceed that.
        data = new ByteBigArrayBigList(expectedSize * 50);
        // One pointer slot per block by ceiling division: 33 expected entries with buckets of 16
        // give (32)/16+1 = 3 slots.
        pointers = new CompactIntArray(63, (expectedSize - 1) / bucketSize + 1);
    }

    public long addEntry(String string) {
        if (Logger.isTraceEnabled()) {
            Logger.trace("=====================================================");
            Logger.trace("Current: " + string);
        }
    	byte[] newEntry = string.getBytes(StandardCharsets.UTF_8);
        current.size(newEntry.length);
        current.setElements(newEntry);

        // At a block head, the entry's offset in data is recorded as the block pointer and its
        // full bytes are written with no prefix length.
        if (count % bucketSize == 0) {
            pointers.append(dataSize);
            data.addAll(current);
            dataSize += current.size();
        } else {
            // Calculate common prefix length of current element with the last string
            int commonPrefixLength = ByteArrayUtils.commonPrefixLength(previous, current);

            if (Logger.isTraceEnabled()) {
                Logger.trace("Previous UTF8 Array: " + Arrays.toString(previous.toByteArray()));
                Logger.trace("Current UTF8 Array: " + Arrays.toString(current.toByteArray()));
                Logger.trace("Common prefix length: " + commonPrefixLength);
            }

            VarInt.writeVarLong(data, commonPrefixLength);
            dataSize += VarInt.varLongLength(commonPrefixLength);

            suffix.size(newEntry.length - commonPrefixLength);
            suffix.setElements(0, newEntry, commonPrefixLength, newEntry.length - commonPrefixLength);

            if (Logger.isTraceEnabled()) {
                Logger.trace("Remaining suffix: " + new String(suffix.toByteArray(), StandardCharsets.UTF_8));
            }

            data.addAll(suffix);
            dataSize += suffix.size();
        }

        // The terminating zero byte is how readStringAt finds where an entry's bytes stop.
        data.add((byte) 0);
        dataSize++;
        count++;

        if (Logger.isTraceEnabled()) {
            Logger.trace("Data: " + Arrays.toString(data.toByteArray()));
        }

        // Swap arrays
        ByteArrayList aux = current;
        // Swapping leaves this entry in previous for the next prefix comparison and reuses the old
        // buffer as current, so no list is allocated per call.
        current = previous;
        previous = aux;

        // Returns the total number of bytes written so far, not the entry's id.
        return dataSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addEntries(Iterator data) {
        while (data.hasNext()) {
            addEntry((String) data.next());
        }
    }

    public FrontCodedDictionary build() {
        // A count that differs from expectedSize is only logged, and the dictionary is still built
        // with the real count.
        if (expectedSize != count) {
            Logger.debug("Expected number of entries does not match actual entry count!");
            Logger.debug("Expected: " + expectedSize);
            Logger.debug("Actual: " + count);
        }
        // The returned dictionary holds these same data and pointers objects, so adding entries
        // after build would change its storage.
        pointers.compact();
        data.trim();
        return new FrontCodedDictionary(data, pointers, bucketSize, count);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public IdSection toSection() {
        return build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long addValue(Comparable s) {
        return addEntry((String) s);
    }

}
