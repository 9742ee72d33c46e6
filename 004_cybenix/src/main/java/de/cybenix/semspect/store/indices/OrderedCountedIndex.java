/*
 * Adds one int, order4, to a BTreeIndex and exposes it through the OrderedIndex getter and setter.
 * Kryo write appends it after the superclass data, and read takes it back from the same position,
 * so the two methods must change together. Equality and hashing both use this int alone.
 */
package de.cybenix.semspect.store.indices;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.bitvector.RankSelect;
import de.cybenix.index.btree.BTreeIndex;
import de.cybenix.core.index.triples.TripleOrder;

import java.util.Objects;

public class OrderedCountedIndex extends BTreeIndex implements OrderedIndex {

    protected int order4;

    /**
     * Leaves order4 at 0 until read or setOrder sets it.
     */
    protected OrderedCountedIndex() {
    }

    public OrderedCountedIndex(CompactIntSequence idList,
                               CompactIntSequence firstBitmap,
                               CompactIntSequence secondBitmap,
                               RankSelect firstBits,
                               RankSelect secondBits,
                               TripleOrder sortOrder,
                               int order4) {
        super(idList, firstBitmap, secondBitmap, firstBits, secondBits, sortOrder);
        this.order4 = order4;
    }

    @Override
    public int getOrder2() {
        // getOrder2 and setOrder read and write the same field, order4.
        return order4;
    }

    @Override
    public void setOrder(int value) {
        this.order4 = value;
    }

    @Override
    public void write(Kryo kryo, Output output) {
        super.write(kryo, output);
        // Order 4
        {
            output.writeInt(this.order4);
        }
    }

    @Override
    public void read(Kryo kryo, Input input) {
        super.read(kryo, input);
        // Order 4
        {
            // Runs after super.read, so the stream position matches where write put the int.
            this.order4 = input.readInt();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderedCountedIndex that = (OrderedCountedIndex) o;
        return order4 == that.order4;
    }

    @Override
    public int hashCode() {
        return Objects.hash(order4);
    }

}
