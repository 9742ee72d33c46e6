/*
 * A TripleIndex that also holds an int offset, which is serialized after the base state. It
 * answers queryRows with RowIterator cursors whose positions can be shifted by that offset.
 * queryRows applies the same emptiness checks, reordering and pattern dispatch as the base query
 * methods.
 */
package de.cybenix.store.index;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitmap.quad.PositionedQuad;
import de.cybenix.bitmap.quad.SortOrder;
import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.bitvector.RankSelect;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.query.cursor.ConcatCursor;

import java.util.ArrayList;
import java.util.List;

public class OffsetIndex extends TripleIndex {

    /**
     * Defaults to 0, and only setOffset or read assign it.
     */
    protected int offset;

    protected OffsetIndex() {
        super();
    }

    public OffsetIndex(CompactIntSequence dict, CompactIntSequence edges0, CompactIntSequence  edges1, CompactIntSequence  edges2, RankSelect bitmap0, RankSelect bitmap1, RankSelect bitmap2, SortOrder order) {
        super(dict, edges0, edges1, edges2, bitmap0, bitmap1, bitmap2, order);
    }

    public SizedTripleIterator<PositionedQuad> queryRows(OrderedQuad query) {
        if(kind.equals(TripleRole.PREDICATE)) {
            //optimization: if no predicate match, return empty result
            if(query.getSecond() != 0 && !contains(query.getSecond()))
                return RowIterator.EMPTY;
        }
        //optimization: if size is zero, return empty result since there are no facts
        //optimization: if a component of the query is negative, return empty result since there are no facts
        if(count() == 0 || query.hasNegativeEager())
            return RowIterator.EMPTY;

        // The query is copied before it is reordered from SPO into order3, so the caller's quad
        // keeps its layout.
        OrderedQuad reordered = new OrderedQuad(query);
        TripleOrder.reorder(reordered, TripleOrder.SPO, order3);


        // The pattern is read after reordering, so a query with a bound prefix can be answered by
        // a single iterator.
        switch (reordered.toPattern()) {
            case "???": //fall through
            case "S??": //fall through
            case "SP?": //fall through
            case "SPO" :
                return new RowIterator<>(this, reordered, PositionedQuad::new, offset);
            // Builds one iterator per key of positionMap, with the first component set to that
            // key, and concatenates them in the map's key-set order.
            case "?P?":
                List<SizedTripleIterator<PositionedQuad>> result = new ArrayList<>();
                for (int set : positionMap.keySet()) {
                    reordered.setFirst(set);
                    result.add(new RowIterator<>(this, reordered, PositionedQuad::new));
                }
                return new ConcatCursor<>(result);
            // Any other pattern, such as one with a bound later component after an unbound first
            // component, is rejected.
            default:
                throw new IllegalStateException("Pattern not supported: " + reordered.toPattern());
        }

    }


    @Override
    public void write(Kryo kryo, Output output) {
        super.write(kryo, output);
        // The offset is written after the base state, so read must take it back at the same point.
        output.writeInt(offset);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        super.read(kryo, input);
        this.offset = input.readInt();
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
