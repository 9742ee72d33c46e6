package de.cybenix.dictionary;

import de.cybenix.core.array.CompactIntArray;
import de.cybenix.core.util.io.DictionaryFileIo;
import de.cybenix.core.util.io.DictionaryFormats;
import de.cybenix.core.util.map.LongIdMap;

import java.io.Serializable;
import java.nio.file.Path;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * An object that supports sorting compact dictionaries according to the culture of the dictionary content.
 */
public class LanguageSortingIndex implements Serializable, Comparator {

  public static final String SORTING_INDEX_NAME = "stringLiteralLanguageSortingIndex";

  /**
   * Transient fields are not serialized; load() restores both after reading.
   */
  private transient CompactDictionary dic;
  private transient Collator collator;

  private Locale locale;
  private long minId;
  private long maxId;
  /**
   * sortedIds holds 1-based local literal numbers in collation order; positionMap maps each local
   * number to its position in that order.
   */
  private CompactIntArray sortedIds;
  private LongIdMap positionMap;

  public LanguageSortingIndex(CompactDictionary dic, Locale locale, CompactIntArray sortedIds,
                              LongIdMap map, long minId, long maxId) {

    this.dic = dic;
    this.locale = locale;
    this.collator = Collator.getInstance(locale);
    this.minId = minId;
    this.maxId = maxId;
    this.sortedIds = sortedIds;
    this.positionMap = map;
  }

  private LanguageSortingIndex() {
  }

  /**
   * Compares the two specified literal IDs.
   * Returns a negative integer, zero, or a positive integer as the first argument is less than,
   * equal to, or greater than the second.
   *
   * @param a the first operand.
   * @param b the second operand.
   * @return the comparison result.
   */
  public int compareIds(Long a, Long b) {
    // Indexed IDs in [minId, maxId] sort by collation position and always before any other ID; IDs
    // outside the range fall back to numeric order.
    if (isInRange(a) && isInRange(b)) {
      long posA = positionMap.get(toIndex(a));
      long posB = positionMap.get(toIndex(b));
      return Long.compare(posA, posB);
    } else if (isInRange(a)) {
      return -1;
    } else if (isInRange(b)) {
      return 1;
    } else {
      return Long.compare(a, b);
    }
  }

  /**
   * Returns the ordinal value of the specified literal ID in the language sensitive sorting order.
   * A smaller ordinal value corresponds to a position earlier in the sorting order.
   *
   * @param id the specified id
   * @return the ordinal value of the specified id
   */
  public long getOrdinal(long id) {
    // Expects an ID within [minId, maxId], as positionMap only holds local numbers of indexed
    // literals.
    return positionMap.get(toIndex(id));
  }

  public Locale getLocale() {
    return this.locale;
  }

  private boolean isInRange(long a) {
    return a >= minId && a <= maxId;
  }

  private int toIndex(long a) {
    // Converts a global ID to its 1-based local number, e.g. with minId 100, ID 100 gives 1 and ID
    // 104 gives 5.
    return (int) (a - minId + 1);
  }

  /**
   * Performs an iterative binary search for the specified key.
   *
   * @param key the search key.
   * @param floor whether to return the position before the insertion point if the key is not found.
   * @return the index of the search key, if it is contained in the indexed literals;
   * otherwise, the insertion point: the index of the first element greater than the key, or
   * {@code sortedIds.size()} if all elements are less than the specified key. If {@code floor}
   * is set, the insertion point minus one is returned instead.
   */
  private int search(java.text.CollationKey key, boolean floor) {
    int low = 0;
    // For an empty index high is -1, so the loop is skipped and 0, or -1 with floor, is returned.
    int high = (int) (sortedIds.size() - 1);

    while (low <= high) {
      // Unsigned shift keeps the midpoint correct even if low + high overflows int.
      int mid = (low + high) >>> 1;
      // get the midst ID of the current search window
      long midId = sortedIds.get(mid) + minId - 1;
      // get the corresponding literal
      String literal = dic.getLexicalValue(midId).toString();
      // compare the key (literal) to the current split point
      int cmp = collator.getCollationKey(literal).compareTo(key);

      if (cmp < 0)
        // key is greater than the current split point, continue the search with the right part
        low = mid + 1;
      else if (cmp > 0)
        // key is less than the current split point, continue search with the left part
        high = mid - 1;
      else
        return mid; // key found
    }
    // An exact match returns mid above; otherwise low - 1 is the last element below the key, or -1
    // when every element is greater.
    if (floor)
      return low - 1;
    return low;  // key not found.
  }

  /**
   * Returns the smallest literal ID in the language sensitive ordering that is greater than or equal
   * to the specified key or Long.MAX_VALUE if there is no such ID.
   *
   * @param lexicalValue the Key
   * @return the ceiling ID
   */
  public long ceilingId(String lexicalValue) {
    int ceilingIndex = search(Collator.getInstance(locale).getCollationKey(lexicalValue), false);
    if (ceilingIndex == sortedIds.size()) {
      return Long.MAX_VALUE;
    } else {
      // Adds minId - 1 to turn the local number back into a global ID.
      return sortedIds.get(ceilingIndex) + minId - 1;
    }
  }

  /**
   * Returns the greatest literal ID in the language sensitive ordering that is less than or equal to
   * the specified key or Long.MIN_VALUE if there is no such ID.
   *
   * @param lexicalValue the Key
   * @return the floor ID
   */
  public long floorId(String lexicalValue) {
    int floorIndex = search(Collator.getInstance(locale).getCollationKey(lexicalValue), true);
    if (floorIndex < 0) {
      return Long.MIN_VALUE;
    } else {
      return sortedIds.get(floorIndex) + minId - 1;
    }
  }

  public void save(Path directoryPath) {
    DictionaryFileIo.write(DictionaryFormats.sortingIndexFormat(), directoryPath, this);
  }

  public static LanguageSortingIndex load(Path directoryPath, CompactDictionary dic) {
    LanguageSortingIndex index =
        (LanguageSortingIndex) DictionaryFileIo.read(DictionaryFormats.sortingIndexFormat(), directoryPath);
    // The collator is rebuilt from the saved locale, and the dictionary has to be supplied again
    // by the caller.
    index.collator = Collator.getInstance(index.locale);
    index.dic = dic;
    return index;
  }

  @Override
  public int compare(Object o1, Object o2) {
    // Both arguments must be Long; anything else throws ClassCastException.
    return compareIds((Long) o1, (Long) o2);
  }
}
