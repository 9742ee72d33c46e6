package de.cybenix.dictionary.build;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Assigns ascending ids to strings and looks them up in both directions.
 */
public class StringDictionary implements IdLookup
{
	/**
	 * a map from Strings to unique id numbers
	 */
	private final BiMap<String, Long> idsByString = HashBiMap.create();
	/**
	 * Inverse view of the same BiMap, so it stays in step with idsByString without separate puts.
	 */
	private final BiMap<Long, String> stringsById = idsByString.inverse();
	/**
	 * Ids start at 1, which leaves -1 free to signal an unknown string.
	 */
	private final AtomicLong nextId = new AtomicLong(1);

	@Override
	public long getId(final String string)
	{
		return idsByString.getOrDefault(string, -1L);
	}

	@Override
	public String getString(final long id)
	{
		return stringsById.get(id);
	}

	public long internId(final String string)
	{
		final long existingId = idsByString.getOrDefault(string, -1L);
		if (existingId == -1)
		{
			idsByString.put(string, nextId.getAndIncrement());
			// Reads the counter after incrementing: a counter of 5 means id 4 was just stored.
			return nextId.get() - 1;
		}
		else return existingId;
	}
}
