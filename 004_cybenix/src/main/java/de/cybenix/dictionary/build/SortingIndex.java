/*
 * Answers language-sensitive ordering queries over the string-literal ID range [minId, maxId].
 * sortedIds maps a local ID (global ID minus minId plus one) to its collation rank, and index maps
 * a rank back to that local ID. Range lookups binary-search index and read each string from the
 * dictionary. The dictionary and collator are transient, so load reattaches both after reading
 * through Kryo.
 */
package de.cybenix.dictionary.build;

import de.cybenix.index.posting.RangeValueMap;
import de.cybenix.serialization.kryo.KryoFileIO;
import de.cybenix.serialization.kryo.KryoRegistrar;
import de.cybenix.bitvector.CompactIntSequence;

import java.io.Serializable;
import java.nio.file.Path;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.github.jamm.Unmetered;

/**
 * An index built over string literals sensitive towards a language specific order.
 */
public class SortingIndex implements Serializable, Comparator
{
	public static final String LANGUAGE_INDEX_KEY = "stringLiteralLanguageSortingIndex";

	@Unmetered
	private transient CompactDictionary dictionary;
	private transient Collator collator;
	private Locale locale;
	private long minId;
	private long maxId;
	private CompactIntSequence index;
	private RangeValueMap sortedIds;

	public SortingIndex(final CompactDictionary dictionary, final Locale locale, final CompactIntSequence index,
						final RangeValueMap sortedIds, final long minId, final long maxId)
	{
		this.dictionary = dictionary;
		this.locale = locale;
		this.collator = Collator.getInstance(locale);
		this.minId = minId;
		this.maxId = maxId;
		this.index = index;
		this.sortedIds = sortedIds;
	}

	private SortingIndex()
	{
	}

	/**
	 * Compares ids according the index.
	 *
	 * @param id1 a long
	 * @param id2 another long
	 * @return the comparison result
	 */
	public int compareIds(final Long id1, final Long id2)
	{
		if (inRange(id1) && inRange(id2))
		{
			// Two string literals compare by rank. IDs outside the range sort after every in-range
			// ID and compare numerically among themselves: with range 10..12, compareIds(11, 50)
			// is -1 and compareIds(50, 60) compares 50 with 60.
			return Long.compare(sortedIds.get(toIndex(id1)), sortedIds.get(toIndex(id2)));
		}
		if (inRange(id1))
		{
			return -1;
		}
		if (inRange(id2))
		{
			return 1;
		}
		return Long.compare(id1, id2);
	}

	public long rankOf(final long id)
	{
		return sortedIds.get(toIndex(id));
	}

	public Locale getLocale()
	{
		return locale;
	}

	/**
	 * @return the number of literals in the index
	 */
	public long getSize()
	{
		return index.getSize();
	}

	private boolean inRange(final long id)
	{
		return id >= minId && id <= maxId;
	}

	private int toIndex(final long id)
	{
		// Shifts a global ID to the one-based local ID the builder stored: with minId 100, ID 100
		// maps to 1 and ID 102 maps to 3.
		return (int) (id - minId + 1);
	}

	private int binarySearch(final CollationKey key, final boolean floor)
	{
		int low = 0;
		int high = (int) (index.getSize() - 1);

		while (low <= high)
		{
			final int mid = (low + high) >>> 1;
			final long id = index.get(mid);
			// Converts the stored local ID back to a global ID before fetching the string.
			final String string = dictionary.getObjectString(id + minId - 1).toString();
			final int cmp = collator.getCollationKey(string).compareTo(key);

			if (cmp < 0)
			{
				low = mid + 1;
			}
			else if (cmp > 0)
			{
				high = mid - 1;
			}
			else
			{
				return mid;
			}
		}
		// On a miss, low is the first position whose string sorts after the key, so the floor
		// variant returns the position before it. That is -1 when the key precedes every literal.
		return floor ? low - 1 : low;
	}

	public long ceilingId(final String string)
	{
		final int pos = binarySearch(Collator.getInstance(locale).getCollationKey(string), false);
		// A key that sorts after every literal yields position size, which is reported as
		// Long.MAX_VALUE.
		if (pos == index.getSize())
		{
			return Long.MAX_VALUE;
		}
		else
		{
			return index.get(pos) + minId - 1;
		}
	}

	public long floorId(final String string)
	{
		final int pos = binarySearch(Collator.getInstance(locale).getCollationKey(string), true);
		if (pos < 0)
		{
			return Long.MIN_VALUE;
		}
		else
		{
			return index.get(pos) + minId - 1;
		}
	}

	public void save(final Path path)
	{
		KryoFileIO.writeOne(KryoRegistrar.createKryo(), path, this);
	}

	public static SortingIndex load(final Path path, final CompactDictionary dictionary)
	{
		final SortingIndex sortingIndex = (SortingIndex) KryoFileIO.readOne(KryoRegistrar.createKryo(), path);
		// The transient collator is rebuilt from the saved locale and the caller's dictionary is
		// attached, because binary searches need both.
		sortingIndex.collator = Collator.getInstance(sortingIndex.locale);
		sortingIndex.dictionary = dictionary;
		return sortingIndex;
	}

	@Override
	public int compare(final Object o1, final Object o2)
	{
		// Accepts only Long arguments; any other type fails the cast.
		return compareIds((Long) o1, (Long) o2);
	}
}
