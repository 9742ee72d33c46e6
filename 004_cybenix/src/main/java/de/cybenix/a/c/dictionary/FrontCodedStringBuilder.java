package de.cybenix.a.c.dictionary;

import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.dictionary.build.TermIndex;
import de.cybenix.dictionary.build.VarByteCodec;
import de.cybenix.util.CommonPrefix;

import it.unimi.dsi.fastutil.bytes.ByteBigArrayBigList;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Writes sorted strings in the front-coded block layout that {@link BlockedDictionary} reads: the
 * first entry of each block in full, each following one as the varint length of the prefix it
 * shares with its predecessor plus the rest, every entry ended by a zero byte. Ids are 1-based
 * positions; a string equal to its predecessor keeps the predecessor's id.
 */
public class FrontCodedStringBuilder implements DictionaryFactory<String, TermIndex<String>> {

    static final int BLOCK_SIZE = 16;

    private final ByteBigArrayBigList bytes;
    private final LongArrayList blockOffsets;
    private byte[] previous;
    private long count;

    public FrontCodedStringBuilder(long capacity) {
        // room for a few bytes per string to start with; the list grows as needed
        this.bytes = new ByteBigArrayBigList(Math.max(16L, capacity * 8L));
        this.blockOffsets = new LongArrayList((int) Math.min(Integer.MAX_VALUE - 8, capacity / BLOCK_SIZE + 1));
    }

    @Override
    public long add(String term) {
        byte[] utf8 = term.getBytes(StandardCharsets.UTF_8);
        if (previous != null && CommonPrefix.compareUnsigned(previous, utf8) == 0) {
            return count;
        }
        if (count % BLOCK_SIZE == 0) {
            blockOffsets.add(bytes.size64());
            append(utf8, 0);
        } else {
            int shared = CommonPrefix.commonPrefixLength(previous, utf8);
            VarByteCodec.writeVarLong(bytes, shared);
            append(utf8, shared);
        }
        previous = utf8;
        return ++count;
    }

    private void append(byte[] utf8, int from) {
        for (int i = from; i < utf8.length; i++) {
            bytes.add(utf8[i]);
        }
        bytes.add((byte) 0);
    }

    public FrontCodedStringBuilder addStrings(Iterator<String> strings) {
        strings.forEachRemaining(this::add);
        return this;
    }

    @Override
    public DictionaryFactory<String, TermIndex<String>> addAll(Iterator<String> values) {
        return addStrings(values);
    }

    public BlockedDictionary buildDictionary() {
        long last = blockOffsets.isEmpty() ? 1L : Math.max(1L, blockOffsets.getLong(blockOffsets.size() - 1));
        CompactIntSequence offsets = new CompactIntSequence(Long.SIZE - Long.numberOfLeadingZeros(last), blockOffsets.size());
        blockOffsets.forEach((long offset) -> offsets.add(offset));
        bytes.trim();
        return new BlockedDictionary(bytes, offsets, BLOCK_SIZE, count);
    }

    @Override
    public TermIndex<String> build() {
        return buildDictionary();
    }
}
