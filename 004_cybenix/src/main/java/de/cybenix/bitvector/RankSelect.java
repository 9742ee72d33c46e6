package de.cybenix.bitvector;

/**
 * An interface for classes that implement a bit vector with efficient
 * select and rank operations. 
 * 
 */
public interface RankSelect {

    /**
     * Adds a bit to the end of the bit sequence.
     * 
     * @param b
     *            The bit to add.
     */
    void append(boolean b);

    /**
     * Sets the bit at the given index.
     * 
     * @param index
     *            The position of the bit to set.
     * @param value
     *            The bit to set.
     */
    void set(long index, boolean value);

    /**
     * Returns the bit at the given index.
     * 
     * @param index
     *            The position of the bit to return.
     * @return The bit at the given position.
     */
    boolean get(long index);

    /**
     * Returns the number of bits set to 1 in this bitvector.
     * 
     * @return The number of bits set to 1 in this bitvector.
     */
    long countOnes();

    /**
     * Number of 0 bits among the first size() positions; for SimpleBitVector, countOnes() plus
     * countZeros() equals size().
     */
    long countZeros();

    /**
     * Returns the number of bits with a value of 1 up to
     * and including the given position.
     * 
     * @param for_position
     * 			  The position at which to compute the rank.
     * @return The number of bits with a value of 1 up-to and including
     *         position for_position.
     */
    long rank1(long for_position);

    /**
     * Returns the number of bits with a value of 0 up to
     * and including the given position.
     * 
     * @param for_position
     * 			  The position at which to compute the rank.
     * @return The number of bits with a value of 0 up-to and including
     *         position for_position.
     */
    long rank0(long for_position);

    /**
     * Returns the position of bit j such that bits (0 .. j) contain
     * exactly n bits with value 1.
     * 
     * @param n
     *            The number of 1-bits to seek for.
     * @return The position of the n-th 1 bit, or the size of the vector
     * 		   if there is no n-th 1 bit. Note that n is one-based while
     * 		   the returned position is zero-based.
     * 
     */
    long select1(long n);


    /**
     * Returns the position of bit j such that bits (0 .. j) contain
     * exactly n bits with value zero.
     * 
     * @param n
     *            The number of 0-bits to seek for.
     * @return The position of the n-th 0 bit, or the size of the vector
     * 		   if there is no n-th 0 bit. Note that n is one-based while
     * 		   the returned position is zero-based.
     * 
     */
    long select0(long n);

    /**
     * Returns the size of this bit vector, that is, the number of entries
     * present in it. 
     * 
     * @return The size of this bit vector.
     */
    long size();

    /**
     * Returns the position of the next bit set 
     * at a position equal to or greater than the given position.
     * 
     * @param position
     *            The position where to start searching for the next 1 bit.
     * @return The position of the bit with a value of 1 at a position equal
     * or greater than the given position, or -1 if there is none.
     * 		   The search is 0-based.
     */
    long nextOne(long position);

}
