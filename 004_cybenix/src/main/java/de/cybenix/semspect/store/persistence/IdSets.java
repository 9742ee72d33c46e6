/*
 * Static helpers that convert between string terms and dictionary ids for whole sets, filter id
 * sets by an upper bound, and record id pairs in an int-keyed map of sets, which TripleSets'
 * grouping methods use.
 */
package de.cybenix.semspect.store.persistence;

import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.TermDictionary;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class IdSets {

  /**
   * Each string is looked up under the given role, and strings that map to the same id collapse
   * into one entry, so the result can be smaller than the input.
   */
  public static Set<Long> toIds(Set<String> listOfString, TermDictionary dict, TripleRole role) {
    UnifiedSet<Long> ids = new UnifiedSet<>(listOfString.size());
    for (Iterator<String> iterator = listOfString.iterator(); iterator.hasNext(); ) {
      long resolveResourceId;
      if (role == TripleRole.SUBJECT) {
        resolveResourceId = dict.getId(iterator.next(), role);
      } else if (role == TripleRole.OBJECT) {
        resolveResourceId = dict.getId(iterator.next(), role);
      } else {
        resolveResourceId = dict.getId(iterator.next(), role);
      }
      ids.add(resolveResourceId);
    }
    return ids;
  }

  /**
   * Keeps ids at or below maxId, bound included: for maxId 10, values {3, 10, 11} give {3, 10}.
   */
  public static Set<Long> filterUpTo(long maxId, Set<Long> values) {
    UnifiedSet<Long> ids = new UnifiedSet<>();
    for (long id : values) {
      if (id <= maxId) {
        ids.add(id);
      }
    }
    return ids;
  }

  /**
   * Terms are always resolved in the subject role, and the list follows the iteration order of the
   * given set.
   */
  public static ArrayList<String> toStrings(Set<Long> ids, TermDictionary dict) {
    ArrayList<String> strings = new ArrayList<>(ids.size());
    for (long id: ids) {
      strings.add(dict.getTerm(id, TripleRole.SUBJECT).toString());
    }
    return strings;
  }

  public static UnifiedSet<String> toStringSet(Set<Long> ids, TripleRole role, TermDictionary dict) {
    UnifiedSet<String> strings = new UnifiedSet<>(ids.size());
    for (long id: ids) {
      strings.add(dict.getTerm(id, role).toString());
    }
    return strings;
  }

  /**
   * Adds second to the set stored under first and creates that set on first use; both ids are cast
   * to int, so they must lie within int range to stay unchanged.
   */
  public static void putPair(Int2ObjectOpenHashMap<IntOpenHashSet> ids, long first, long second) {
    IntOpenHashSet friends = ids.computeIfAbsent((int) first, x -> new IntOpenHashSet());
    friends.add((int) second);
  }

}
