/*
 * Extends BTreeIndex with a row count and a column count that can be set after construction and
 * travel through Kryo with the index data. write appends the two counts after the superclass data,
 * and read takes them from the same place in the same order, so the two methods have to change
 * together. These fields are what getRowCount and getColCount from IndexQueries return for this
 * type.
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

/**
 * BT index that also stores a row and a column count.
 */

public class MutablePositionedIndex extends BTreeIndex implements IndexQueries {

    protected int rowCount;
    protected int colCount;

    /**
     * Leaves both counts at 0 until read or the setters fill them.
     */
    protected MutablePositionedIndex() {
    }

    /**
     * Counts stay 0 here; use the eight-argument form or the setters to give them values.
     */
    public MutablePositionedIndex(CompactIntSequence idList,
                                  CompactIntSequence firstBitmap,
                                  CompactIntSequence secondBitmap,
                                  RankSelect firstBits,
                                  RankSelect secondBits,
                                  TripleOrder sortOrder) {
        super(idList, firstBitmap, secondBitmap, firstBits, secondBits, sortOrder);
    }

    public MutablePositionedIndex(CompactIntSequence idList,
                                  CompactIntSequence firstBitmap,
                                  CompactIntSequence secondBitmap,
                                  RankSelect firstBits,
                                  RankSelect secondBits,
                                  TripleOrder sortOrder,
                                  int rowCount,
                                  int colCount) {
        super(idList, firstBitmap, secondBitmap, firstBits, secondBits, sortOrder);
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

    public void setRowCount(int rows) {
        this.rowCount = rows;
    }

    public void setColCount(int cols) {
        this.colCount = cols;
    }

    //***************************************************
    // Kryo Serialization
    //***************************************************

    @Override
    public void write(Kryo kryo, Output output) {
        super.write(kryo, output);
        // Row and col count
        {
            // Row count goes before column count; read expects exactly this order after
            // super.read.
            output.writeInt(rowCount);
            output.writeInt(colCount);
        }
    }

    @Override
    public void read(Kryo kryo, Input input) {
        super.read(kryo, input);
        // Row and col count
        {
            // Mirrors write: superclass data first, then row, then column. Swapping these two
            // lines would exchange the counts.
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
        MutablePositionedIndex that = (MutablePositionedIndex) o;
        // Compares the row and column counts; super.equals is not called.
        return rowCount == that.rowCount && colCount == that.colCount;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so equal instances hash alike.
        return Objects.hash(rowCount, colCount);
    }

}
