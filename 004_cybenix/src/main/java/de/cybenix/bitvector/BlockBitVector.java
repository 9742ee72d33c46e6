package de.cybenix.bitvector;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

/* Succinct Array Operations (rank and select) are implemented in this BitVector
 * using precomputed block and super block counts.
 * <br />
 * Rank lookups take constant time once the index is built, while
 * updates invalidate the index, which is then rebuilt in linear time.
 * It is thus suitable for read-only or read-mostly applications.
 * 
 */
public class BlockBitVector extends SimpleBitVector {

	/**
	 * A super block spans 4 words (256 bits).
	 */
	protected static final int WORDS_PER_BLOCK = 4;
	/**
	 * One entry per super block: the number of ones in all words before it. The entries are
	 * nondecreasing, and entry 0 is always 0.
	 */
	protected int[] superBlockCounts;
	/**
	 * One entry per word: the number of ones in the earlier words of the same super block. This is
	 * at most 3 * 64 = 192, so it is stored in a byte and always read back with 0xFF & to undo the
	 * sign.
	 */
	protected byte[] blockCounts;
	protected boolean indexBuilt = false;


	/**
	 * Creates a new BlockBitVector with an estimate of 64 bits.
	 */
	public BlockBitVector() {
		super(64);
	}

	public BlockBitVector(long capacity) {
		super(capacity);
	}

	/**
	 * Returns the bit at the given position.<br />
	 * Will return 0 if the position is beyond
	 * the current capacity of the bit vector.
	 * 
	 * @param pos
	 *            The position at which to get the bit.
	 * @return The bit at the given position.
	 */
	@Override
	public boolean get(long pos) {
		return super.get(pos);
	}

	@Override
	public void append(boolean b) {
		set(size, b);
	}

	/**
	 * Sets the bit at an arbitrary position.
	 * The size of the vector is updated accordingly (which means
	 * that accessing some bits might return another value than false).
	 * The necessary memory is allocated if the position goes beyond
	 * the current capacity.
	 * As a consequence of a set operation
	 * any previously built index is invalidated
	 * 
	 * @param pos
	 *            The position where to add or set the bit.
	 * @param b
	 *            The bit to add or set.
	 * 
	 */
	@Override
	public void set(long pos, boolean b) {
		// when a bit is set the indices need to be rebuilt
		this.indexBuilt = false;
		// Every write drops the index, so the next rank or select call pays a linear rebuild.
		super.set(pos, b);

	}

	private void buildIndex() {

		// Trims the words to exactly cover size before indexing. Size 0 still keeps 1 word,
		// because -1 / 64 truncates to 0.
		resizeWords( (int) (1 + (size-1) / WORD_BITS) );

		this.blockCounts = new byte[words.length];
		// One entry per four words, rounded up: 9 words give 1 + 8 / 4 = 3 super blocks.
		this.superBlockCounts = new int[1 + (words.length-1) / WORDS_PER_BLOCK];
		int sum = 0;
		int count_i = 0;  //index of the next super block

		int blockSum = 0;

		for(int wordIndex = 0; wordIndex < words.length; wordIndex++) {
			// At each super block boundary, the running total is recorded and the in-block sum
			// restarts. Example: with words of 5, 3 and 7 ones, blockCounts start 0, 5, 8.
			if(wordIndex%WORDS_PER_BLOCK == 0) {
				blockSum = 0;
				superBlockCounts[count_i] = sum;
				count_i++;
			}
			this.blockCounts[wordIndex] = (byte) (0xFF & blockSum);
			int count = Long.bitCount(words[wordIndex]);
			sum += count;
			blockSum += count;
		}
		this.indexBuilt = true;
	}

	/**
	 * Prints the bits, the block counts and the super block counts
	 * to standard output, building the index first if needed.
	 */
	public void printDebugState() {
		if(!this.indexBuilt) {
			this.buildIndex();
		}
		System.out.println("Bits:");
		for(long num : this.words) {
			// toBinaryString omits leading zeros, so the printed words are not aligned to 64
			// characters.
			System.out.print(Long.toBinaryString(num));
		}
		System.out.print("\r\n");
		System.out.println("Blocks:");
		int[] blocks = new int[this.blockCounts.length];
		for(int i = 0; i < this.blockCounts.length; i++) {
			blocks[i] = 0xFF & this.blockCounts[i];
		}
		System.out.println(Arrays.toString(blocks));
		System.out.println("Super Blocks:");
		System.out.println(Arrays.toString(this.superBlockCounts));
	}


	@Override
	protected void resizeWords(int newSize) {
		super.resizeWords(newSize);
	}

	@Override
	public long rank1(long pos) {
		if(!this.indexBuilt) {
			buildIndex();
		}
		int superWordPosition = (int) (pos / WORD_BITS);
		final long bitPosition = (int) (pos % WORD_BITS);
		// Rank in constant time = ones before the super block + ones before the word in the super
		// block + ones at bits 0..bitPosition of the word. Example: pos 300 uses super block 1,
		// word 4 and the shift 19.
		return this.superBlockCounts[ (int) (pos / WORD_BITS / WORDS_PER_BLOCK) ] +
				( 0xFF & this.blockCounts[superWordPosition])
				+ Long.bitCount( this.words[superWordPosition] << ((int) (WORD_BITS - bitPosition - 1)));
	}

	@Override
	public long rank0(long pos) {
		if(!this.indexBuilt) {
			buildIndex();
		}
		// Every position in 0..pos that is not a 1 is a 0.
		return pos + 1 - rank1(pos);
	}

	/**
	 * Returns the position of bit j such that bits (0 .. j) contain
	 * exactly n bits with value 1.
	 * 
	 * @param nLong
	 *            The number of 1-bits to seek for.
	 * @return The position of the n-th 1 bit, -1 if n is not positive,
	 * 		   or the size of the vector if the bit is not found.
	 * 		   Note that n is one-based while the returned position
	 * 		   is zero-based.
	 * 
	 */
	@Override
	public long select1(long nLong) {
		if(!this.indexBuilt) {
			buildIndex();
		}
		if(nLong <= 0 ) {
			return -1;
		}
		if(!this.indexBuilt) {
			this.buildIndex();
		}
		/*
		 * get a pointer to the superblock where
		 * there are at least n bits, so perform a
		 * binary search into this.superBlockCounts
		 */
		int i;
		int n;
		// The binary search runs over int counts, so n is narrowed to int.
		n = (int) nLong;
		i = Arrays.binarySearch(this.superBlockCounts, n);
		// Not found: the insertion point minus one is the last super block with fewer than n ones
		// before it.
		if(i < 0) i = -i-2;
		else {
			//in case of duplicates go backward past
			//all super blocks with exactly n bits before them
			do{
				// An exact match means the n-th one lies before that super block. The search may
				// land on any equal entry, so this steps back past all of them. Entry 0 is 0 and n
				// is positive, so the loop stops at 0 or later.
				i--;
			} while(this.superBlockCounts[i] == nLong);
		}
		int superSum = this.superBlockCounts[i];
		int j = i * WORDS_PER_BLOCK;  //pointer to the block starting point
		int end = j + WORDS_PER_BLOCK;
		// Advances while the ones before word j are still fewer than n, bounded by the super block
		// end and the array length. The decrement then selects the last word that starts below n.
		while((j < Math.min(end, this.blockCounts.length)) && 
				(superSum + (0xFF & this.blockCounts[j])) < nLong ) {
			j++;
		}
		--j;   //j stores the position of the block we are looking for.
		int blockSum = superSum + (0xFF & this.blockCounts[j]);
		long offset = (long) j * WORD_BITS;  //bit offset
		if(blockSum == nLong) {
			return offset;
		}
        // Walks the word's bits from the lowest; offset tracks the absolute position and is
        // returned as soon as the count reaches n.
        LongBitIterator word_iter = new LongBitIterator(this.words[j]);
        while(word_iter.hasNext()) {
        	if((boolean) word_iter.nextBit()) {
        		blockSum++;
        	}
            if(blockSum == nLong) {
            	return offset;
            }
            offset++;
        }
        return this.size;
	}

	private void writeState(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		s.writeObject(this.words);
		s.writeLong(this.size);
	}

	private void readState(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		this.words = (long[]) s.readObject();
		this.size = s.readLong();
		// Rebuilds the block counts from the restored words, so the index matches them.
		buildIndex();
	}

}
