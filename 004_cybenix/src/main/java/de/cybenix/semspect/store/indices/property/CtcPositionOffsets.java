/*
 * Maps a numeric path position to the key of the index that stores it. A sorted position list
 * marks where each index begins, and the offset map gives the key for each start. Separate min and
 * max bounds describe two position ranges, checked by the two range methods.
 */
package de.cybenix.semspect.store.indices.property;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.Collections;

public class CtcPositionOffsets {

    /**
     * With these defaults each min exceeds its max, so no position falls into either range until
     * the setters run.
     */
    private int psoMin = Integer.MAX_VALUE;
    private int psoMax = Integer.MIN_VALUE;
    private int posMin = Integer.MAX_VALUE;
    private int posMax = Integer.MIN_VALUE;
    private Int2LongOpenHashMap offsetMap = null;
    private IntArrayList positionList = null;

    public boolean isInPsoRange(final int positionId) {
        return positionId >= this.posMin && positionId <= this.posMax;
    }

    public boolean isInPosRange(final int positionId) {
        return positionId >= this.psoMin && positionId <= this.psoMax;
    }

    public int getPsoMin() {
        return this.psoMin;
    }

    public void setPsoMin(final int psoMin) {
        this.psoMin = psoMin;
    }

    public int getPsoMax() {
        return this.psoMax;
    }

    public void setPsoMax(final int psoMax) {
        this.psoMax = psoMax;
    }

    public int getPosMin() {
        return this.posMin;
    }

    public void setPosMin(final int posMin) {
        this.posMin = posMin;
    }

    public int getPosMax() {
        return this.posMax;
    }

    public void setPosMax(final int posMax) {
        this.posMax = posMax;
    }

    public void setOffsetMap(final Int2LongOpenHashMap offsetMap) {
        this.offsetMap = offsetMap;
    }

    public void setPositionList(final IntArrayList positionList) {
        this.positionList = positionList;
    }

    public Int2LongOpenHashMap getOffsetMap() {
        return this.offsetMap;
    }

    public IntArrayList getPositionList() {
        return this.positionList;
    }

    public long getOffset(final int positionId) {
        // Search the position list for the position; if absent, take the
        // closest preceding entry.
        int idx = Collections.binarySearch(this.positionList, positionId);
        if (idx < 0) {
            // A miss returns -(insertion point)-1, so this yields the preceding entry. For the
            // list 0, 100, 250 and position 120, the search returns -3 and idx becomes 1, giving
            // key 100. A position below the first entry gives -1, and getInt then throws.
            idx = -idx - 2;
        }
        final int key = this.positionList.getInt(idx);
        // A start entry with no offset gives -1.
        return this.offsetMap.getOrDefault(key, -1L);
    }
}
