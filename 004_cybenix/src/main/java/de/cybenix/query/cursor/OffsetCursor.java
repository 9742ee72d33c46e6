/*
 * Passes triples from a source through with each subject shifted by a fixed offset, e.g. offset
 * 100 turns subject 5 into 105. The same IdTriple is refilled and returned on every call, so
 * callers must copy it before reading the next.
 */
package de.cybenix.query.cursor;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;

public class OffsetCursor implements SizedTripleIterator {

    private final SizedTripleIterator<IdTriple> source;
    private final long offset;
    private final IdTriple reused = new IdTriple();
    private IdTriple current;

    public OffsetCursor(SizedTripleIterator<IdTriple> source, long offset) {
        this.source = source;
        this.offset = offset;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    public IdTriple nextRecord() {
        current = source.next();
        reused.setAll(current.getSubject() + offset, current.getPredicate(), current.getObject());
        return reused;
    }

    @Override
    public long size() {
        return source.size();
    }

    @Override
    public Object next() {
        return nextRecord();
    }

}
