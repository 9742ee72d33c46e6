package de.cybenix.query.cursor;

import de.cybenix.query.Index;
import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.bitvector.Cursor;
import de.cybenix.util.LongPairs;

import java.util.Iterator;

/**
 * IdCursor iterates over the entries of an Index, packing the current ID
 * from the ID list of the Index together with the next value of the bit cursor
 * into a single Long.
 */
public class IdCursor implements Iterator {

    protected final Index index;

    /* long */
    protected long currentId = 0;
    protected long value = 0;
    protected long idIndex = 0;

    /* objects */
    protected Cursor bitCursor;
    protected CompactIntSequence idList;


    public IdCursor(Index index) {
        this.index = index;
        init();
    }

    /**
     * Starts at the block of the given ID. A negative indexOf result is normalised to -1.
     */
    public IdCursor(Index index, long id) {
        this.index = index;
        this.currentId = id;
        idIndex = index.indexOf(id);
        idIndex = idIndex < 0 ? -1 : idIndex;
        init();
    }

    private void init() {
        this.idList = index.idList();
        // currentId 0 selects a cursor over the whole index. Any other value selects only that
        // ID's bucket.
        if (currentId != 0) {
            bitCursor = index.bitCursor().bucketCursor(idIndex);
        } else {
            bitCursor = index.bitCursor().cursor();
        }
    }

    /**
     * Checks if the bit cursor has another value.
     *
     * @return true if there is another value in the underlying Index.
     */
    @Override
    public boolean hasNext() {
        return bitCursor.hasNext();
    }

    /**
     * Retrieves the next packed ID and value. The ID advances when the
     * bit cursor reaches the end of a block.
     *
     * @return packed ID and value, or -1 if there is none.
     */
    public Long nextId() {
        if (bitCursor.hasNext()) {
            // At a block end the next ID is taken before the value is read, so every value is
            // packed with the ID of its own block.
            if (bitCursor.isExhausted()) {
                currentId = idList.get(idIndex);
                idIndex++;
            }

            value = LongPairs.pack(currentId, bitCursor.next());
        } else {
            // Running out gives -1 rather than an exception, and next() passes that on.
            return -1L;
        }

        return value;
    }


    /**
     * Jumps to the end of the current block, so the next call moves on to the next ID.
     */
    public void skipBlock() {
        bitCursor.skipToEnd();
    }

    @Override
    public Object next() {
        return nextId();
    }

}
