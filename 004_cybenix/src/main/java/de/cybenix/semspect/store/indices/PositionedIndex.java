/*
 * Wraps the components of a TripleIndex as an OffsetIndex and adds row and column counts, which
 * Kryo writes after the superclass data and reads back in the same order. tripleAt rebuilds one
 * four-part entry from a position: it turns the position into a local index, walks up the stored
 * levels with rank1, then gives each level's value to the component that order2 names for it.
 */
package de.cybenix.semspect.store.indices;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.store.index.OffsetIndex;
import de.cybenix.store.index.TripleIndex;

import java.util.Objects;

/**
 * Offset index that also stores a row and a column count, serialized with Kryo.
 */

public class PositionedIndex extends OffsetIndex implements IndexQueries {

    protected int rowCount;
    protected int colCount;

    protected PositionedIndex() {
    }

    /**
     * Passes the backing index's components to the OffsetIndex constructor; offset is not set by
     * this constructor.
     */
    public PositionedIndex(TripleIndex backing, int rowCount, int colCount) {
        super(
                backing.idList(),
                backing.getFirstBitmap(),
                backing.getSecondBitmap(),
                backing.getIndex(),
                backing.getFirstBits(),
                backing.getSecondBits(),
                backing.getBlock(),
                backing.getSortOrder()
        );
        this.rowCount = rowCount;
        this.colCount = colCount;
    }

    //***************************************************
    // Getter / Setter
    //***************************************************

    @Override
    public int getRowCount() {
        return this.rowCount;
    }

    @Override
    public int getColCount() {
        return this.colCount;
    }

    public OrderedQuad tripleAt(long absoluteIndex) {
        // Subtracting offset gives the position inside this index, the one leftIndex.get reads;
        // size() reports how many such positions exist.
        long index = absoluteIndex - this.offset;
        OrderedQuad result = new OrderedQuad();

        // Walk up the levels by rank to find each component's position
        long blockIndex = index == 0 ? 0 : this.leftBlock.rank1(index - 1);
        // Each level's position is rank1 of the position one level down, minus one, with 0 kept as
        // 0. For index 5, blockIndex is leftBlock.rank1(4); if that gives 2, firstIndex is
        // secondBits.rank1(1).
        long firstIndex = blockIndex == 0 ? 0 : this.secondBits.rank1(blockIndex - 1);
        long idIndex = firstIndex == 0 ? 0 : this.firstBits.rank1(firstIndex - 1);

        // order2 decides which component each level fills, so the id-list value lands in whatever
        // component the sort order places first.
        result.setComponent(this.order2.getFirstComponent(), this.sequence.get(idIndex));
        result.setComponent(this.order2.getSecondComponent(), this.firstBitmap.get(firstIndex));
        result.setComponent(this.order2.getThirdComponent(), this.secondBitmap.get(blockIndex));
        result.setComponent(this.order2.getFourthComponent(), this.leftIndex.get(index));

        return result;
    }

    public long size() {
        // Counts entries at the lowest level, the one tripleAt reads at the local index.
        return this.leftIndex.getSize();
    }

    //***************************************************
    // Kryo Serialization
    //***************************************************

    @Override
    public void write(Kryo kryo, Output output) {
        super.write(kryo, output);
        // Row and col count
        {
            // Row before column, matching read; both come after the superclass data.
            output.writeInt(rowCount);
            output.writeInt(colCount);
        }
    }

    @Override
    public void read(Kryo kryo, Input input) {
        super.read(kryo, input);
        // Row and col count
        {
            this.rowCount = input.readInt();
            this.colCount = input.readInt();
        }
    }

    //***************************************************
    // Overriding Methods
    //***************************************************

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PositionedIndex that = (PositionedIndex) o;
        // Compares only the two counts; hashCode hashes the same pair, so equal instances hash
        // alike.
        return rowCount == that.rowCount && colCount == that.colCount;
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(rowCount, colCount);
    }

}
