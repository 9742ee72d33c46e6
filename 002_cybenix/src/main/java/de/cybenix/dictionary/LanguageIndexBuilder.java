package de.cybenix.dictionary;

import de.cybenix.core.array.CompactIntArray;
import de.cybenix.core.util.BitWidths;
import de.cybenix.core.util.map.LongIdMap;
import de.cybenix.core.util.types.ComponentRole;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntComparator;

import java.text.Collator;
import java.util.Iterator;
import java.util.Locale;

import org.tinylog.Logger;

/**
 * The builder class that computes language sensitive sorting index objects.
 * This class may be used as follows:
 * <p>
 * <pre>
 *     LanguageSortingIndex index = new LanguageIndexBuilder(dic, Locale.US).build();
 * </pre>
 */
public class LanguageIndexBuilder {

  private final transient CompactDictionary dictionary;
  private final transient Collator collator;

  private final Locale locale;
  private final long firstId;
  private final long lastId;
  private final int literalCount;

  private CompactIntArray sortIndex;
  private LongIdMap ordinalMap;

  private transient byte[][] byteKeys;
  private transient it.unimi.dsi.fastutil.ints.IntArrayList sortedIds;

  public LanguageIndexBuilder(CompactDictionary dictionary, Locale locale) {
    this.dictionary = dictionary;
    this.locale = locale;
    this.collator = Collator.getInstance(locale);
    // toIntExact throws ArithmeticException if there are more string literals than an int can
    // hold.
    this.literalCount = Math.toIntExact(dictionary.getStringLiterals().size());
    // Global IDs of local literals 1 and literalCount bound the range the index covers.
    this.firstId = dictionary.toGlobalId(1, ComponentRole.STRING_LITERAL);
    this.lastId = dictionary.toGlobalId(literalCount, ComponentRole.STRING_LITERAL);
  }

  /**
   * Builds and returns the language sensitive sorting index.
   *
   * @return the language sensitive sorting index
   */
  public LanguageSortingIndex build() {
    Logger.info("Generating language sensitive sorting index. Language: " + locale.getLanguage());
    this.byteKeys = new byte[this.literalCount][];

    // generate the language specific representation for each string literal
    Iterator<String> iter = dictionary.getStringLiterals().iterator2();
    int i = 0;
    Logger.info("Number of string literals to process: " + dictionary.getStringLiterals().size());
    Logger.info("Generating language specific representation for each string literal...");
    while (iter.hasNext()) {
      String literal = iter.next();
      // Strips the first and last character before collation; a literal shorter than two
      // characters makes substring throw.
      String lexicalValue = literal.substring(1, literal.length() - 1);
      // Slot i must hold the key of local literal i + 1, because the sort below reads byteKeys[a -
      // 1]; this relies on iterator2 visiting literals in ID order.
      byteKeys[i++] = collator.getCollationKey(lexicalValue).toByteArray();
    }

    // sort the string literals by the language specific order
    Logger.info("Sorting string literals by language specific order...");
    this.sortedIds = new IntArrayList(this.literalCount);
    for (int counter = 1; counter <= this.literalCount; counter++)
      this.sortedIds.add(counter);

    // Sorts local numbers by unsigned lexicographic comparison of their collation key bytes.
    this.sortedIds.sort((IntComparator) (a, b) -> {
      byte[] a_key = byteKeys[a - 1];
      byte[] b_key = byteKeys[b - 1];

      // directly compare the byte arrays
      return compareKeys(a_key, b_key, a_key.length, b_key.length);
    });

    // Drops the keys before the compact arrays are allocated; System.gc() is only a hint to the
    // JVM.
    byteKeys = null;
    System.gc();

    // generate int arrays for Ids and their sorting order position
    Logger.info("Initializing literal ID sequence for language specific sorting order...");
    // ordinalMap maps local number to sort position and sortIndex maps sort position to local
    // number; both use just enough bits to hold literalCount.
    ordinalMap = new LongIdMap(1, literalCount, BitWidths.bitWidth(literalCount));
    sortIndex = new CompactIntArray(BitWidths.bitWidth(literalCount), sortedIds.size(), true);
    for (int id = 0; id < sortedIds.size(); id++) {
      ordinalMap.put(sortedIds.getInt(id), id);
      sortIndex.set(id, sortedIds.getInt(id));
    }

    Logger.info("Language sensitive sorting index successfully generated.");
    return new LanguageSortingIndex(dictionary, locale, sortIndex, ordinalMap, firstId, lastId);
  }

  // Compares byte arrays, subsequences are compared lexicographically
  private static int compareKeys(byte[] b1, byte[] b2, int k1, int k2) {
    int lim = Math.min(k1, k2);
    int k = 0;
    while (k < lim) {
      if (b1[k] != b2[k])
        return charAt(b1, k) - charAt(b2, k);
      k++;
    }
    // When one key is a prefix of the other, the shorter key sorts first.
    return k1 - k2;
  }

  // Returns the input byte at the given byte position as an unsigned value
  static char charAt(byte[] value, int index) {
    return (char) (value[index] & 0xff);
  }
}
