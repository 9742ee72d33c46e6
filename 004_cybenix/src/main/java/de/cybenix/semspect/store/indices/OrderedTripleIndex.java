/*
 * Adds an int order to a TripleIndex and exposes it through OrderedIndex. The order is not a
 * constructor argument, so it starts at 0 and is set with setOrder or restored by read. write puts
 * the int right after the superclass data, and read takes it from there, so their order must
 * match.
 */
package de.cybenix.semspect.store.indices;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.bitvector.RankSelect;
import de.cybenix.bitmap.quad.SortOrder;
import de.cybenix.store.index.TripleIndex;

/**
 * TripleIndex that also stores an order value.
 */
public class OrderedTripleIndex extends TripleIndex implements OrderedIndex {

    protected int order;

    protected OrderedTripleIndex() {
    }

    public OrderedTripleIndex(CompactIntSequence idList,
                              CompactIntSequence firstBitmap,
                              CompactIntSequence secondBitmap,
                              CompactIntSequence sequence,
                              RankSelect firstBits,
                              RankSelect secondBits,
                              RankSelect blockBits,
                              SortOrder sortOrder) {
        // order stays 0 here; call setOrder after construction to give it a value.
        super(idList, firstBitmap, secondBitmap, sequence, firstBits, secondBits, blockBits, sortOrder);
    }

    //***************************************************
    // Getters / Setters
    //***************************************************

    @Override
    public int getOrder2() {
        return order;
    }

    @Override
    public void setOrder(int value) {
        this.order = value;
    }

    //***************************************************
    // Overriding Methods
    //***************************************************

    @Override
    public void write(Kryo kryo, Output output) {
        super.write(kryo, output);
        // Order
        {
            // Written last, so any later field must be added after it in both write and read.
            output.writeInt(this.order);
        }
    }

    @Override
    public void read(Kryo kryo, Input input) {
        super.read(kryo, input);
        // Order
        {
            // Read after super.read, so the stream position matches where write placed the int.
            this.order = input.readInt();
        }
    }

}
