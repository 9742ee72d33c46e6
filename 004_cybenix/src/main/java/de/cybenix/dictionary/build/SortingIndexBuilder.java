/*
 * Builds a SortingIndex for the string literals of a CompactDictionary. It computes one collation
 * key per literal, sorts the local IDs 1..count by those keys, then records the rank of each ID
 * and the ID at each rank. The keys stay in memory only until the sort ends.
 */
package de.cybenix.dictionary.build;

import de.cybenix.index.posting.RangeValueMap;
import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.util.BitMath;
import de.cybenix.rdf.ColumnType;
import de.cybenix.a.k.log.LogContext;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntComparator;

import java.text.Collator;
import java.util.Iterator;
import java.util.Locale;

import org.github.jamm.Unmetered;

public class SortingIndexBuilder
{
	@Unmetered
	private final transient CompactDictionary dictionary;
	private final transient Collator collator;
	private final Locale locale;
	private final long minId;
	private final long maxId;
	private final int count;

	private CompactIntSequence index;
	private RangeValueMap sortedIds;

	@Unmetered
	private transient byte keys[][];
	@Unmetered
	private transient IntArrayList order;

	public SortingIndexBuilder(final CompactDictionary dictionary,
							   final Locale locale)
	{
		this.dictionary = dictionary;
		this.locale = locale;
		this.collator = Collator.getInstance(locale);
		final long size = dictionary.getStringLiterals().size();
		// Throws ArithmeticException when the literal count exceeds the int range, since the
		// arrays and the sort index by int.
		this.count = Math.toIntExact(size);
		// minId and maxId are the global IDs of the first and last string literal. SortingIndex
		// uses them to convert between global and local IDs.
		this.minId = dictionary.offsetId(1, ColumnType.STRING_LITERAL);
		this.maxId = dictionary.offsetId(count, ColumnType.STRING_LITERAL);
	}

	public SortingIndex build()
	{
		LogContext.current().info("Generating language sensitive sorting index. Language: " + locale.getLanguage());
		keys = new byte[count][];
		final Iterator<String> iterator = dictionary.getStringLiterals().iterator();
		int i = 0;
		LogContext.current().info("Number of string literals to process: " + dictionary.getStringLiterals().size());
		LogContext.current().info("Generating language specific representation for each string literal...");
		while (iterator.hasNext())
		{
			final String string = iterator.next();
			// Each literal must have at least two characters; the first and last are dropped
			// before collation. The key at position i serves local ID i+1.
			final String unquoted = string.substring(1, string.length() - 1); //strip quotes
			keys[i++] = collator.getCollationKey(unquoted).toByteArray();
		}
		// now we sort the strings
		LogContext.current().info("Sorting string literals by language specific order...");
		order = new IntArrayList(count);
		for (int id = 1; id <= count; id++) order.add(id);
		order.sort((IntComparator) (id1, id2) ->
		{
			final byte[] key1 = keys[id1 - 1];
			final byte[] key2 = keys[id2 - 1];
			// Local IDs are one-based while keys is zero-based, hence the minus one.
			return compareKeys(key1, key2, key1.length, key2.length);
		});

		// Drops the keys so their memory can be reclaimed before the two output structures are
		// allocated.
		this.keys = null;

		// now we create a RangeValueMap so we can store rank for each ID
		LogContext.current().info("Initializing literal ID sequence for language specific sorting order...");
		sortedIds = new RangeValueMap(1, count, BitMath.bitLength(count));
		// and we create a CompactIntSequence to go from rank to ID
		index = new CompactIntSequence(BitMath.bitLength(count), order.size(), true);
		for (int i2 = 0; i2 < order.size(); i2++)
		{
			// Ranks are zero-based. If order is [3, 1, 2], ID 3 gets rank 0, ID 1 gets rank 1 and
			// ID 2 gets rank 2, and index holds 3, 1, 2.
			sortedIds.put(order.getInt(i2), i2);
			index.set(i2, order.getInt(i2));
		}
		LogContext.current().info("Language sensitive sorting index successfully generated.");
		return new SortingIndex(dictionary, locale, index, sortedIds, minId, maxId);
	}

	// compares the collation keys as unsigned bytes, so byte values above 127 sort after the smaller ones
	private static int compareKeys(final byte[] key1, final byte[] key2, final int len1, final int len2)
	{
		final int min = Math.min(len1, len2);
		for (int i = 0; i < min; i++)
		{
			if (key1[i] != key2[i])
			{
				// Example: 0x80 against 0x01 gives 128 - 1 = 127, so the key with 0x80 sorts
				// later, whereas signed bytes would give -129.
				return unsignedByteAt(key1, i) - unsignedByteAt(key2, i);
			}
		}
		return len1 - len2;
	}

	static char unsignedByteAt(final byte[] bytes, final int index)
	{
		// Masking with 0xff turns -128..-1 into 128..255, and the char result widens to int when
		// subtracted.
		return (char) (bytes[index] & 0xff);
	}
}
