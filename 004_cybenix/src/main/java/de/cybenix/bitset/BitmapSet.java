package de.cybenix.bitset;

import com.esotericsoftware.kryo.KryoSerializable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * BitmapSet interface provides basic operations on sets of IDs.
 */

public interface BitmapSet extends KryoSerializable, Serializable {

    /**
     * Returns the number of items in the set.
     *
     * @return number of items in this set.
     */
    long size();

    /**
     * Checks if the set is empty, i.e., has no items.
     *
     * @return true if this set has no items.
     */
    boolean isEmpty();

    /**
     * Checks if this set contains the given ID.
     *
     * @param alias ID to check membership for.
     * @return true if this set contains the ID.
     */
    boolean contains(long alias);


    /**
     * Returns the zero-based position of the given id in this set.
     *
     * @param alias alias to get the index of.
     * @return zero-based index of the given id in this set.
     */
    long indexOf(long alias);

    /**
     * Returns the id for a specific zero-based index.
     * If this set has a parent, the local index is mapped to the parent index
     * and the resulting ID is retrieved from the parent.
     *
     * @param index index to choose value from.
     * @return alias of the item at the chosen index.
     */
    long valueAt(long index);

    /**
     * Checks if this set contains all IDs of the given collection.
     *
     * @param collection collection to check containment for.
     * @return true if this set contains all IDs of the collection.
     */
    boolean containsAll(Collection<Long> collection);

    /**
     * Retrieves an iterator over the IDs of this set.
     *
     * @return iterator over this set.
     */
    Iterator<Long> iterator();

    /**
     * Returns this set as an array of IDs.
     *
     * @return array containing all IDs of this set.
     */
    Long[] toArray();

    /**
     * Returns this set as a (Java) Set of IDs.
     *
     * @return set containing all IDs of this set.
     */
    Set<Long> toSet();

    /**
     * Return the parent set or null if this set has no parent.
     *
     * @return parent of this BitmapSet.
     */
    BitmapSet parent();

    /**
     * Set the parent of this BitmapSet.
     */
    void setParent(BitmapSet parent);

}
