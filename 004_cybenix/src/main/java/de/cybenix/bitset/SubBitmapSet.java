/*
 * Represents a set of IDs as the set bits of a rank/select bit vector whose bit 0 stands for local
 * position offset. Without a parent, local position p holds ID p+1. With a parent, positions are
 * indexes into that parent, and IDs are resolved through the parent chain by mapThroughParent and
 * valueAt. rank, select, nextSetBit and previousSetBit translate between local positions and
 * bit-vector positions, and BitmapSetIterator walks the set through select and valueAt. Kryo
 * writes parent, bits and offset in that order, and read consumes them in the same order.
 */
package de.cybenix.bitset;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import de.cybenix.bitvector.BlockBitVector;
import de.cybenix.bitvector.RankSelect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * Represents a set of IDs stored as set bits of a bitmap,
 * starting at an offset. The bit positions may refer to
 * the positions of a parent BitmapSet.
 */
public class SubBitmapSet implements BitmapSet, Serializable {

    protected BitmapSet parent;
    protected RankSelect bits;
    protected long offset = 0;

    private SubBitmapSet() {
        // for serialization
    }

    public SubBitmapSet(RankSelect bits) {
        this.bits = bits;
    }

    public SubBitmapSet(RankSelect bits, BitmapSet parent) {
        this.bits = bits;
        // A bitmap with more set bits than the parent has items is rejected.
        if (bits.countOnes() > parent.size()) {
            throw new IllegalArgumentException("The given bitmap is not a subset of the parent BitmapSet object.");
        }
        this.parent = parent;
    }

    public SubBitmapSet(Set<Long> aliases) {
        populate(aliases);
    }

    public SubBitmapSet(Set<Long> aliases, BitmapSet parent) {
        this.parent = parent;
        populate(aliases);
    }

    private void populate(Set<Long> aliases) {
        // An empty alias set gets a zero-length vector and keeps offset 0, so size is 0.
        if (aliases.isEmpty()) {
            bits = new BlockBitVector(0);
            return;
        }

        final long minId = Collections.min(aliases);
        final long maxId = Collections.max(aliases);

        if (parent == null) {
            // The smallest ID lands on bit 0: for IDs {5, 7, 9}, offset is 4, the vector has 9-4 =
            // 5 bits, and bits 0, 2 and 4 are set.
            this.offset = minId-1;
            bits = new BlockBitVector(maxId - offset);
            for (Long alias : aliases) {
                bits.set(alias-offset-1, true);
            }
        } else {
            long numBits;
            if (parent instanceof SubBitmapSet) {
                SubBitmapSet subParent = (SubBitmapSet) parent;
                // Both branches turn the smallest and largest IDs into parent positions, and the
                // inclusive span between them sizes the vector.
                offset = indexOf(minId);
                numBits = indexOf(maxId)+1 - offset;
            } else {
                offset = parent.indexOf(minId);
                numBits = parent.indexOf(maxId)+1 - offset;
            }
            bits = new BlockBitVector(numBits);
            for (Long alias : aliases) {
                final long pos = indexOf(alias);
                // An ID that the parent chain cannot resolve aborts construction.
                if (pos == -1) {
                    throw new IllegalArgumentException("The given ID set is not a subset of the parent BitmapSet.");
                }
                bits.set(pos-offset, true);
            }
        }
    }

    /**
     * localIndex subtracts one from this count for a set position to get that position's
     * zero-based index.
     */
    public long rank(long local_position) {
        // Positions before the offset have no set bits before them.
        if (local_position < offset) {
            return 0;
        }
        return bits.rank1(local_position-offset);
    }

    public long nextSetBit(long local_position) {
        // Positions before the offset are returned incremented by one.
        if (local_position < offset) {
            return local_position+1;
        }
        return offset + bits.nextOne(local_position-offset);
    }

    /**
     * BitmapSetIterator calls this with 1, 2, 3 and so on, getting back local positions shifted by
     * offset.
     */
    public long select(long size) {
        return this.offset + bits.select1(size);
    }

    public long previousSetBit(long local_position) {
        // Positions before the offset are returned decremented by one.
        if (offset > local_position) {
            return local_position - 1;
        }
        return select(rank(local_position));
    }

    /**
     * Positions before the offset are clamped to the first set bit, and the result is a bit-vector
     * index, not shifted by offset.
     */
    public long indexAt(long position) {
        if (position < offset) {
            return bits.nextOne(0);
        }
        return bits.nextOne(position - offset);
    }

    public boolean containsRaw(long position) {
        if (position < offset) {
            return false;
        }
        return bits.get(position-offset);
    }

    @Override
    public long size() {
        return bits.countOnes();
    }

    @Override
    public boolean isEmpty() {
        return bits.countOnes() == 0;
    }

    @Override
    public boolean contains(long alias) {
        // Without a parent, an ID maps directly to position alias-1.
        if (parent == null) {
            return containsRaw(alias-1);
        }
        long position = indexOf(alias);
        return position != -1 && containsRaw(position);
    }

    @Override
    public long indexOf(long alias) {
        if (parent == null) {
            return alias-1;
        }
        return mapThroughParent(parent, alias-1);
    }

    /**
     * Returns ancestor's zero-based index for the item at the given position, or -1. At the root,
     * a SubBitmapSet answers with localIndex, and any other set answers with indexOf(position+1).
     * Below the root, the index found one level up is turned into ancestor's own index by
     * localIndex, and -1 passes through unchanged.
     */
    protected long mapThroughParent(BitmapSet ancestor, long position) {
        if (ancestor.parent() != null) {
            if (ancestor.parent() instanceof SubBitmapSet) {
                SubBitmapSet subAncestor = (SubBitmapSet) ancestor;
                long grandParentPos = subAncestor.mapThroughParent(ancestor.parent(), position);
                if (grandParentPos == -1) {
                    return grandParentPos;
                }
                return subAncestor.localIndex(grandParentPos);
            }
            long parentPos = ancestor.parent().indexOf(position+1);
            if (ancestor instanceof SubBitmapSet && parentPos != -1) {
                return ((SubBitmapSet) ancestor).localIndex(parentPos);
            }
            return parentPos;
        }
        if (ancestor instanceof SubBitmapSet) {
            SubBitmapSet subAncestor = (SubBitmapSet) ancestor;
            return subAncestor.localIndex(position);
        }
        return ancestor.indexOf(position+1);
    }

    @Override
    public long valueAt(long pos) {
        BitmapSet parent = parent();
        // Positions past the last bit of the vector, counted from the offset, are rejected.
        if (pos < 0 || pos > offset + bits.size()-1) {
            return -1;
        }
        if (parent == null) {
            // For a root set this inverts indexOf: position p holds ID p+1.
            return pos+1;
        }
        if (parent instanceof SubBitmapSet) {
            SubBitmapSet subParent = (SubBitmapSet) parent;
            // A SubBitmapSet parent is asked for its (pos+1)-th set bit, which is then resolved
            // further up the chain.
            return parent.valueAt(subParent.select(pos+1));
        }
        return parent.valueAt(pos);
    }

    /**
     * Returns -1 for positions not in the set, and callers treat -1 as not found.
     */
    private long localIndex(long position) {
        if (containsRaw(position)) {
            return rank(position)-1;
        }
        return -1;
    }

    @Override
    public boolean containsAll(Collection<Long> collection) {
        for (Long alias : collection) {
            if (!contains(alias)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Iterator<Long> iterator() {
        return new BitmapSetIterator(this);
    }

    @Override
    public Long[] toArray() {
        // The array is sized from the bit count, so the iterator must yield exactly that many
        // values.
        Long[] result = new Long[(int) bits.countOnes()];
        int i = 0;
        Iterator iter = iterator();
        while (iter.hasNext()) {
            result[i++] = (Long) iter.next();
        }
        return result;
    }

    @Override
    public Set<Long> toSet() {
        Set<Long> result = new UnifiedSet<>((int) bits.countOnes());
        for (Iterator i = this.iterator(); i.hasNext(); ) {
            result.add((Long) i.next());
        }
        return result;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public BitmapSet parent() {
        return parent;
    }

    @Override
    public void setParent(BitmapSet set) {
        parent = set;
    }

    public RankSelect getBits() {
        return bits;
    }

    public void write(Kryo kryo, Output output) {

        // read restores these fields in this order, so both sides must change together.
        kryo.writeClassAndObject(output, parent);
        kryo.writeClassAndObject(output, bits);
        kryo.writeClassAndObject(output, offset);
    }


    public void read(Kryo kryo, Input input) {
        parent = (BitmapSet) kryo.readClassAndObject(input);
        bits = (RankSelect) kryo.readClassAndObject(input);
        offset = (Long) kryo.readClassAndObject(input);
    }
}
