/*
 * Assigns sequential IDs starting at 1 to strings on first sight. The second map is the inverse
 * view of the same HashBiMap, so both directions share one mapping. Unknown strings give -1, and
 * unknown IDs give null.
 */
package de.cybenix.dictionary;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.concurrent.atomic.AtomicLong;

public class StringIdMap implements StringIdLookup {

  private final BiMap<String, Long> idsByString;
  private final BiMap<Long, String> stringsById;
  private final AtomicLong nextId;

  public StringIdMap() {
    idsByString = HashBiMap.create();
    stringsById = idsByString.inverse();
    nextId = new AtomicLong(1L);
  }

  /**
   * Returns the ID of the specified string or -1 if there is no such string
   * in the dictionary.
   */
  @Override
  public long getId(String string) {
    return idsByString.getOrDefault(string, -1L);
  }

  @Override
  public String getString(long id) {
    return stringsById.get(id);
  }

  public long getOrAddId(String string) {
    long id = idsByString.getOrDefault(string, -1L);
    if (id == -1L) {
      idsByString.put(string, nextId.getAndIncrement());
      // getAndIncrement stores the old counter value and then advances it, so the stored ID is the
      // new counter minus one; for example, the first string gets 1 and the counter moves to 2.
      return nextId.get() - 1;
    }
    return id;
  }
}
