/*
 * Scans triple iterators to filter them by a set of ids or strings, collect the ids or names found
 * in one triple position, group id pairs by subject or object, and count elements or distinct
 * subject-object pairs. Id-based methods work on IdTriple values and group through IdSets.putPair,
 * while string-based methods read StringTriple items from an ItemIterator. Scanning methods read
 * the given iterator to its end, so it cannot be reused afterwards.
 */
package de.cybenix.semspect.store.persistence;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.PairRole;
import de.cybenix.core.index.triples.StringTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.query.cursor.ItemIterator;
import de.cybenix.query.cursor.ListSource;
import de.cybenix.sharded.ShardedLongSet;
import de.cybenix.util.CollectionFactory;
import de.cybenix.util.LongPairs;
import de.cybenix.util.TripleUtils;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.PrimitiveIterator;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class TripleSets {

  /**
   * Keeps triples whose subject (SUBJECT role) or object (OBJECT role) is in ids, copies each
   * match into a new IdTriple and returns the matches in a list-backed iterator; any other role,
   * such as PREDICATE, returns null without reading the iterator.
   */
  public static SizedTripleIterator<IdTriple> filterTriples(Set<Long> ids, TripleRole role, Iterator<IdTriple> iter) {
    ArrayList<IdTriple> matches = new ArrayList<>();
    if (role == TripleRole.SUBJECT) {
      while (iter.hasNext()) {
        IdTriple next = iter.next();
        long s = next.getSubject();
        long p = next.getPredicate();
        long o = next.getObject();
        if (ids.contains(s)) {
          matches.add(new IdTriple(s, p, o));
        }
      }
      return new ListSource(matches);
    } else if (role == TripleRole.OBJECT) {
      while (iter.hasNext()) {
        IdTriple next = iter.next();
        long s = next.getSubject();
        long p = next.getPredicate();
        long o = next.getObject();
        if (ids.contains(o)) {
          matches.add(new IdTriple(s, p, o));
        }
      }
      return new ListSource(matches);
    }
    return null;
  }

  public static int countDistinctPairs(SizedTripleIterator<?> iter) {
    // The set is presized from the iterator's reported size, cast to int.
    LongOpenHashSet reduce = new LongOpenHashSet((int) iter.size());
    while (iter.hasNext()) {
      // Each element is cast to IdTriple, so the iterator must yield IdTriple values despite its
      // wildcard type.
      IdTriple next = (IdTriple) iter.next();
      // subject and object packed into a single long key
      reduce.add(LongPairs.pack(next.getSubject(), next.getObject()));
    }
    // Triples that share subject and object but differ in predicate give the same key and are
    // counted once.
    return reduce.size();
  }


  /**
   * Filters by cond and gathers the target position into a compact long set sized by size.
   * Example: ids {5}, cond SUBJECT, target OBJECT and triples (5,p,7), (6,p,8), (5,q,7) give {7}.
   */
  public static Set<Long> collectIds(Set<Long> ids, PairRole cond, Iterator<IdTriple> iter,
                                     PairRole target, int size) {
    Set<Long> collected = CollectionFactory.newCompactLongSet(size);
    while (iter.hasNext()) {
      IdTriple next = iter.next();
      // A triple is skipped only when cond names a side whose id is missing from ids; any other
      // cond lets every triple pass.
      if (cond.equals(PairRole.SUBJECT) && !ids.contains(next.getSubject())
        || cond.equals(PairRole.OBJECT) && !ids.contains(next.getObject())) {
        continue;
      }
      switch (target) {
        case SUBJECT -> collected.add(next.getSubject());
        case OBJECT -> collected.add(next.getObject());
      }
    }
    return collected;
  }

  /**
   * Uses the same filter as collectIds, but maps each target-side id to the set of ids on the
   * opposite side. Example: ids {5}, cond SUBJECT, target SUBJECT and triples (5,p,7), (5,q,9)
   * give {5: {7, 9}}.
   */
  public static Int2ObjectOpenHashMap<IntOpenHashSet> groupIds(Set<Long> ids, PairRole cond, Iterator<IdTriple> iter,
                                                               PairRole target, int size) {
    Int2ObjectOpenHashMap<IntOpenHashSet> grouped = new Int2ObjectOpenHashMap<>(size);
    while (iter.hasNext()) {
      IdTriple next = iter.next();
      if (cond.equals(PairRole.SUBJECT) && !ids.contains(next.getSubject())
        || cond.equals(PairRole.OBJECT) && !ids.contains(next.getObject())) {
        continue;
      }
      switch (target) {
        case SUBJECT -> IdSets.putPair(grouped, next.getSubject(), next.getObject());
        case OBJECT -> IdSets.putPair(grouped, next.getObject(), next.getSubject());
      }
    }
    return grouped;
  }


  /**
   * Writes each sequence to standard output, one per line.
   */
  public static void printAll(Iterator<? extends CharSequence> iter) {
    while (iter.hasNext()) {
      CharSequence cs = iter.next();
      System.out.println(cs);
    }
  }


  /**
   * Gathers the string in the given position of each item; the set is presized from the iterator's
   * size, and duplicates collapse.
   */
  public static Set<String> collectNames(ItemIterator iter, TripleRole role) {
    UnifiedSet<String> result = new UnifiedSet<>(iter.size());
    while (iter.hasNext()) {
      if (role == TripleRole.SUBJECT) {
        result.add(iter.nextItem().getSubject());
      } else if (role == TripleRole.OBJECT) {
        result.add(iter.nextItem().getObject());
      } else if (role == TripleRole.PREDICATE) {
        result.add(iter.nextItem().getPredicate());
      }
    }
    return result;
  }


  /**
   * Works like collectNames, but on ids, which are stored in a compact sharded long set.
   */
  public static Set<Long> collectIdsFrom(SizedTripleIterator<IdTriple> iter, TripleRole role) {
    ShardedLongSet result =
      CollectionFactory.newCompactLongSet();
    while (iter.hasNext()) {
      if (role == TripleRole.SUBJECT) {
        result.addLong(iter.next().getSubject());
      } else if (role == TripleRole.OBJECT) {
        result.addLong(iter.next().getObject());
      } else if (role == TripleRole.PREDICATE) {
        result.addLong(iter.next().getPredicate());
      }
    }
    return result;
  }

  public static Set<String> collectStrings(SizedTripleIterator<IdTriple> iter, TripleRole role, TermDictionary dict) {
    // Ids are deduplicated first and then each is rendered in the same role; distinct ids that
    // render to equal strings merge again in the final set.
    return collectIdsFrom(iter, role).stream().map(id -> dict.getTerm(id, role).toString()).collect(Collectors.toSet());
  }


  /**
   * One shared instance is enough because the iterator holds no state.
   */
  public final static PrimitiveIterator.OfLong emptyLongIterator = new EmptyLongIterator();



  /**
   * Counts by draining the iterator, which is left exhausted.
   */
  public static long countElements(Iterator<?> iter) {
    long c = 0;
    while (iter.hasNext()) {
      iter.next();
      c++;
    }
    return c;
  }

  /**
   * Unfiltered counterpart of groupIds: SUBJECT keys by subject with object sets, and OBJECT keys
   * by object with subject sets.
   */
  public static Int2ObjectOpenHashMap<IntOpenHashSet> groupBySide(Iterator<IdTriple> pairs, PairRole side, int size) {
    Int2ObjectOpenHashMap<IntOpenHashSet> ids = new Int2ObjectOpenHashMap<>(size);
    while (pairs.hasNext()) {
      if (side == PairRole.SUBJECT) {
        IdTriple next = pairs.next();
        IdSets.putPair(ids, next.getSubject(), next.getObject());
      } else if (side == PairRole.OBJECT) {
        IdTriple next = pairs.next();
        IdSets.putPair(ids, next.getObject(), next.getSubject());
      }
    }
    return ids;
  }

  /**
   * Reads the string in role and looks it up under targetRole, so a term can be moved between
   * roles; any role other than SUBJECT or OBJECT reads the predicate.
   */
  public static Set<Long> collectMappedIds(ItemIterator iter, TripleRole role, TermDictionary dict, TripleRole targetRole) {
    UnifiedSet<Long> result = new UnifiedSet<>(iter.size());
    while (iter.hasNext()) {
      long newId;
      if (role == TripleRole.SUBJECT) {
        newId = dict.getId(iter.nextItem().getSubject(), targetRole);
      } else if (role == TripleRole.OBJECT) {
        newId = dict.getId(iter.nextItem().getObject(), targetRole);
      } else {
        newId = dict.getId(iter.nextItem().getPredicate(), targetRole);
      }
      result.add(newId);
    }
    return result;
  }

  /**
   * String counterpart of filterTriples: keeps items whose subject or object is in values and
   * returns them in a new ItemIterator, or returns null for any other role.
   */
  public static ItemIterator filterStatements(Set<String> values, TripleRole role, ItemIterator iterator) {
    ArrayList<StringTriple> matches = new ArrayList<>();
    if (role == TripleRole.SUBJECT) {
      while (iterator.hasNext()) {
        StringTriple t = iterator.nextItem();
        String s = t.getSubject();
        String p = t.getPredicate();
        String o = t.getObject();
        if (values.contains(s)) {
          matches.add(StringTriple.of(s, p, o));
        }
      }
      return new ItemIterator(matches);
    } else if (role == TripleRole.OBJECT) {
      while (iterator.hasNext()) {
        StringTriple t = iterator.nextItem();
        String s = t.getSubject();
        String p = t.getPredicate();
        String o = t.getObject();
        if (values.contains(o)) {
          matches.add(StringTriple.of(s, p, o));
        }
      }
      return new ItemIterator(matches);
    }
    return null;
  }

  public static Set<String> collectRendered(Iterator<IdTriple> iteratorWithValues, TermDictionary dict) {
    UnifiedSet<String> result = new UnifiedSet<>();
    while (iteratorWithValues.hasNext()) {
      // Each triple is rendered through the dictionary; equal renderings merge, and the set has no
      // defined order.
      result.add(TripleUtils.formatTriple(dict, iteratorWithValues.next()).toString());
    }
    return result;
  }


}
