/*
 * Reads the bits of a SimpleBitVector in order, lowest bit of each word first, one word at a time.
 * wordIndex and bitIndex mark the next bit to return, and currentWord holds a copy of the word
 * being read.
 */
package de.cybenix.bitvector;

import java.util.Iterator;

/**
 * Iterator over all the bits stored in a {@link SimpleBitVector}.
 */
public class BitVectorIterator implements Iterator {

	int wordIndex;
	int bitIndex;
	long currentWord;
	final SimpleBitVector vector;

	public BitVectorIterator(SimpleBitVector vector) {
		this.vector = vector;
		this.wordIndex = 0;
		this.bitIndex = 0;
		currentWord = vector.words.length > 0 ? vector.words[0] : 0;
	}

	@Override
	public boolean hasNext() {
		// Stays true until all 64 bits of the last allocated word are read, so bits past size()
		// are returned too.
		return wordIndex < this.vector.words.length - 1  || bitIndex < SimpleBitVector.WORD_BITS;
	}

	public Boolean nextBit() {
		// Moves to the next word only when a bit is actually requested, so the last word is never
		// read past.
		if(this.bitIndex == SimpleBitVector.WORD_BITS) {
			this.bitIndex = 0;
			this.wordIndex++;
		this.currentWord = this.vector.words[this.wordIndex];		
		}
        return (currentWord & (1L << bitIndex++)) != 0;
	}

	@Override
	public Object next() {
		return nextBit();
	}

}
