/*
 * Wraps IdCursor so that it returns only IDs whose block holds at least one allowed value. It
 * reads one ID ahead into pendingId, with -1 as the end marker. For each ID from the base cursor,
 * it scans that block's values until one is allowed, then skips the rest of the block.
 */
package de.cybenix.query.cursor;

import de.cybenix.query.Index;
import de.cybenix.bitvector.Cursor;

import java.util.Set;

/**
 * IdCursor that only yields entries whose block contains a value of the allowed set.
 */
public class FilteredCursor extends IdCursor {

    protected final Set<Long> allowed;
    protected long pendingId = -1;
    protected Cursor bits;
    protected long current;

    public FilteredCursor(Index index, Set<Long> allowed) {
        super(index);
        this.allowed = allowed;
        bits = index.blockCursor().cursor();
        advance();
    }

    public FilteredCursor(Index index, Set<Long> allowed, long id) {
        super(index, id);
        this.allowed = allowed;
        long start = bitCursor.getStart();
        long end = start + bitCursor.getLength() - 1;
        // The block cursor is limited to the same range that the bit cursor covers for this id.
        bits = index.blockCursor().rangeCursor(start, end);
        advance();
    }

    @Override
    public boolean hasNext() {
        return pendingId != -1;
    }

    @Override
    public Long nextId() {
        advance();
        return current;
    }

    private void advance() {
        current = pendingId;
        pendingId = -1;
        if (!super.hasNext()) {
            return;
        }
        while (pendingId == -1 && super.hasNext()) {
            long val = super.nextId();
            do {
                // Block values are consumed in step with base IDs, and skipping to the end after a
                // match keeps the next ID aligned with its own block.
                boolean b = allowed.contains(bits.next());
                if (b) {
                    bits.skipToEnd();
                    pendingId = val;
                    break;
                }

            } while (!bits.isExhausted() && bits.hasNext());

        }
    }

    @Override
    public Object next() {
        return nextId();
    }
}
