/*
 * Answers triple-pattern queries over per-entry property-value indices that are read from one Kryo
 * file when the object is built: one map of PSO-sorted indices and one of POS-sorted indices, both
 * keyed by an int entry id. A query picks its entries directly, through a class node, or through a
 * subject's representative. selectIndex then chooses the PSO or POS map from the bound slots of
 * the pattern and the requested order. The per-entry iterators are concatenated when no order is
 * given, or merged and buffered when one is. hasMatch and findMatches probe the PSO index of one
 * subject's representative directly.
 */
package de.cybenix.semspect.store.indices.property;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.query.iterator.ConstantValueIterator;
import de.cybenix.query.cursor.MappingCursor;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.index.btree.BTreeIndex;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.query.cursor.ConcatCursor;
import de.cybenix.query.cursor.MergeCursor;
import de.cybenix.query.cursor.BufferedCursor;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.semspect.store.indices.OrderedCountedIndex;
import de.cybenix.semspect.store.indices.ctc.UniqueRepresentativeIndex;
import de.cybenix.semspect.store.persistence.KryoConfig;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.github.jamm.Unmetered;

/**
 * Property-value indices.
 */
public class PvIndices extends AbstractIndexManager {

  public static final String PV_INDICES = "pvIndices";
  /**
   * Only PSO and POS are accepted; selectIndex rejects any other order before it reads a map.
   */
  private static Set<TripleOrder> supportedOrders = new UnifiedSet<>();

  @Unmetered protected Path indexPath;

  /**
   * Object id to class node, taken from the context; queryByString and queryById resolve their
   * node here.
   */
  private final Map<Long, ClassNode> objectIndexMap;
  /**
   * Entry id to that entry's POS-sorted index; it is filled by loadIndices or shared by the copy
   * constructor.
   */
  private Int2ObjectOpenHashMap<OrderedCountedIndex> posIndices;
  private Int2ObjectOpenHashMap<OrderedCountedIndex> psoIndices;
  /**
   * The indices hold property node ids in the predicate slot; this maps such an id to the first
   * predicate id of its node.
   */
  private final Function<Long, Long> nodeMapping =
      nodeId -> this.hierarchy.getAllNodeMap().get(nodeId).getFirstId().orElse(nodeId);

  static {
    supportedOrders.add(TripleOrder.PSO);
    supportedOrders.add(TripleOrder.POS);
  }

  /**
   * The index file is read during construction, so an unreadable path fails here as a
   * RuntimeException.
   */
  public PvIndices(CompactDictionary dictionary, Path indexPath, RdfClassHierarchy context, ClassHierarchy classHierarchy,
      RepresentativeIndex representatives) {
    super(context, classHierarchy, representatives);
    this.indexPath = indexPath;
    this.dictionary = dictionary;
    this.context = context;
    this.objectIndexMap = context.getNodesById();

    this.init();
  }

  /**
   * Shares the other instance's two index maps and id manager by reference but copies ids and iris
   * into new sets; nothing is read from disk and indexPath stays unset.
   */
  public PvIndices(PvIndices other) {
    super(other.getContext(), other.getReasoner(), other.getObjectIndex());
    this.psoIndices = other.getPsoIndices();
    this.posIndices = other.getPosIndices();
    this.indicesIDManager = other.getIndicesIDManager();
    this.dictionary = other.getDictionary();
    this.objectIndexMap = this.context.getNodesById();
    this.ids = new UnifiedSet<>(other.ids);
    this.iris = new UnifiedSet<>(other.iris);
  }

  private void init() {
    this.loadIndices();
  }

  private void loadIndices() {
    LogContext.current().info("Loading PV indices...");
    // The reads must follow the file's write order: PSO map, POS map, then two more objects handed
    // to loadSerialized.
    try (Input input = new Input(Files.newInputStream(this.indexPath))) {
      Kryo kryo = KryoConfig.createKryo();
      LogContext.current().info("Loading PSO triple PV indices...");
      this.psoIndices = (Int2ObjectOpenHashMap) kryo.readClassAndObject(input);
      LogContext.current().info("Loading POS triple PV indices...");
      this.posIndices = (Int2ObjectOpenHashMap) kryo.readClassAndObject(input);
      this.loadSerialized(kryo.readClassAndObject(input));
      this.loadSerialized(kryo.readClassAndObject(input));
    } catch (IOException e1) {
      throw new RuntimeException(e1);
    }
    LogContext.current().info("Finished loading PV indices.");
  }

  public Int2ObjectOpenHashMap<OrderedCountedIndex> getPosIndices() {
    return posIndices;
  }

  public Int2ObjectOpenHashMap<OrderedCountedIndex> getPsoIndices() {
    return psoIndices;
  }

  /**
   * Looks up the given name as an object in the dictionary and queries the indices for the
   * node with that identifier.
   * 
   * @param name The name to look up.
   * @param pattern The triple pattern to match against.
   * @param order The sort order, or null for none.
   * @return a cursor over the matching triples
   */
  public SizedTripleIterator<IdTriple> queryByString(String name, @Nonnull IdTriple pattern,
      @Nullable TripleOrder order) {
    // The name is resolved in the OBJECT role, and that id then selects the class node whose
    // entries are queried.
    long id = this.dictionary.getId(name, TripleRole.OBJECT);
    return this
        .queryByIndex(this.objectIndexMap.get(id), pattern, order, false);
  }

  /**
   * Queries the indices for the node with the given identifier.
   * 
   * @param id The node identifier.
   * @return a cursor over the matching triples
   */
  public SizedTripleIterator<IdTriple> queryById(long id, @Nonnull IdTriple pattern,
      @Nullable TripleOrder order) {
    return this.queryByIndex(this.objectIndexMap.get(id), pattern, order, false);
  }

  public SizedTripleIterator<IdTriple> queryIndices(@Nullable Set<Integer> indices, @Nonnull IdTriple pattern,
      @Nullable TripleOrder order, boolean circumscription) {

    // With circumscription the pattern is used as given, without expanding the predicate into
    // property node ids or mapping results.
    if (circumscription) {
      List<SizedTripleIterator<IdTriple>> cursors = this.collectIndexResults(indices, pattern, order);

      if (order == null) {
        return new ConcatCursor<>(cursors);
      } else {
        return new BufferedCursor<>(
            new MergeCursor<>(cursors, order, IdTriple::new), IdTriple::new);
      }

    } else {
      long predicate = pattern.getPredicate();

      // A zero predicate is a wildcard, and selectIndex then requires subject and object to be
      // zero too. Results pass through nodeMapping, and any order is rejected after the cursors
      // are built.
      if (predicate == 0L) {
        List<SizedTripleIterator<IdTriple>> cursors = this.collectIndexResults(indices, pattern, order);

        if (order == null) {
          return new MappingCursor<>(new ConcatCursor<>(cursors), this.nodeMapping, false,
              IdTriple::new);
        } else {
          throw new IllegalArgumentException(
              "No sorting supported for empty triple pattern.");
        }

      } else {
        // query each property node id of the predicate separately
        IdTriple search = new IdTriple(pattern.getSubject(), pattern.getPredicate(), pattern.getObject());

        List<SizedTripleIterator<IdTriple>> indexCursors = new LinkedList<>();

        // Each property node id of the predicate is queried over the same entries, e.g. node ids
        // 11 and 12 give the per-entry cursors for 11 followed by those for 12.
        Iterator predIt = this.iteratePropertyNodeIds(search.getPredicate());
        while (predIt.hasNext()) {
          search.setPredicate((Long) predIt.next());
          indexCursors.addAll(this.collectIndexResults(indices, search, order));
        }

        if (order != null) {
          // Each cursor is wrapped with the queried predicate before the merge, so the merged
          // stream carries that predicate rather than the node ids.
          List<SizedTripleIterator<IdTriple>> ranges = indexCursors.stream()
              .map(cursor -> (SizedTripleIterator<IdTriple>) new ConstantValueIterator<>(cursor,
                  predicate, IdTriple::new)).toList();

          return new BufferedCursor<>(
              new MergeCursor<>(ranges, order, IdTriple::new), IdTriple::new);
        } else {
          // Unordered results need only one wrapper around the concatenation.
          return new ConstantValueIterator<>(new ConcatCursor<>(indexCursors),
              predicate, IdTriple::new);
        }
      }
    }
  }

  public SizedTripleIterator<IdTriple> queryByIndex(@Nonnull ClassNode node,
      @Nonnull IdTriple pattern, @Nullable TripleOrder order, boolean circumscription) {
    Set<Integer> entryIndices;

    // When the subject is bound and the manager is a UniqueRepresentativeIndex, the only entry
    // searched is the subject's representative, cast to int; otherwise the node decides the
    // entries.
    if (pattern.getSubject() != 0L && this.indicesIDManager instanceof UniqueRepresentativeIndex) {
      long subject = pattern.getSubject();
      entryIndices = Collections.singleton((int) this.objectIndex.getRepresentative(subject));
    } else {
      entryIndices = this.indicesIDManager.indexesOfNodeObject(node);
    }

    return this
        .queryIndices(entryIndices, pattern, order, circumscription);
  }

  /**
   * Reports whether the subject has any triple with this property node, looking only in the PSO
   * index of the subject's representative.
   */
  public boolean hasMatch(long index, PropertyNode node) {
    long representative = this.objectIndex.getRepresentative(index);
    // toIntExact throws ArithmeticException for a representative outside int range, and the cast
    // expects PSO values to be BTreeIndex instances.
    BTreeIndex nodeIndex = (BTreeIndex) this.psoIndices.get(Math.toIntExact(representative));

    if (nodeIndex == null) {
      return false;
    } else {
      // The contains check runs first, and the match iterator is only built when the node id is
      // present.
      return nodeIndex.contains(node.getId()) &&
          nodeIndex.matches(new IdTriple(index, node.getId(), 0L)).hasNext();
    }
  }

  public Iterator<IdTriple> findMatches(long index, PropertyNode node) {
    long representative = this.objectIndex.getRepresentative(index);
    BTreeIndex nodeIndex = (BTreeIndex) this.psoIndices.get(Math.toIntExact(representative));

    if (nodeIndex == null) {
      return Collections.emptyIterator();
    } else {
      // Object 0 is a wildcard, so every value of the property for this subject is returned.
      return nodeIndex.matches(new IdTriple(index, node.getId(), 0L));
    }
  }

  private List<SizedTripleIterator<IdTriple>> collectIndexResults(
      @Nullable Set<Integer> indices, IdTriple pattern, @Nullable TripleOrder order) {
    Int2ObjectOpenHashMap<OrderedCountedIndex> index = this.selectIndex(pattern, order);
    Stream<OrderedCountedIndex> stream;
    // A null set means every entry in the chosen map; ids without an index in that map are
    // skipped.
    if (indices != null) {
      stream = indices.stream().map(integer -> index.get(integer.intValue()))
          .filter(Objects::nonNull);
    } else {
      stream = index.values().stream();
    }
    return this.collectIterators(pattern, stream);
  }

  /**
   * Picks the map from the bound slots and the order, e.g. subject 0, predicate 5, object 7 with
   * no order gives posIndices, while subject 3, object 0 with order POS throws.
   */
  private Int2ObjectOpenHashMap<OrderedCountedIndex> selectIndex(IdTriple pattern,
      TripleOrder order) {

    if (order != null && !supportedOrders.contains(order)) {
      throw new IllegalArgumentException("Sorting order " + order + " not supported on PV indices.");
    }

    // A wildcard predicate is only allowed with subject and object both zero; then the order alone
    // chooses the map, and PSO is the default.
    if (pattern.getPredicate() == 0L) {
      if (pattern.getSubject() != 0L || pattern.getObject() != 0L) {
        throw new IllegalArgumentException(
            "IdTriple pattern query " + pattern.toPattern() + " not supported.");
      } else {
        if (order == null) {
          return this.psoIndices;
        } else {
          if (order.equals(TripleOrder.PSO)) {
            return this.psoIndices;
          } else if (order.equals(TripleOrder.POS)) {
            return this.posIndices;
          } else {
            throw new IllegalArgumentException(
                "Sorting order " + order + " not supported on PV indices.");
          }
        }
      }
    }
    // Only the object is bound, so POS is used, because its sort puts the object next after the
    // predicate.
    if (pattern.getObject() != 0L && pattern.getSubject() == 0L) {
      if (TripleOrder.PSO.equals(order)) {
        throw new IllegalArgumentException(
            "Sorting order " + order + " not supported for " + pattern.toPattern() + " pattern.");
      }
      return this.posIndices;
    } else if (pattern.getSubject() != 0L && pattern.getObject() == 0L) {
      if (TripleOrder.POS.equals(order)) {
        throw new IllegalArgumentException(
            "Sorting order " + order + " not supported for " + pattern.toPattern() + " pattern.");
      }
      return this.psoIndices;
    }
    // Both or neither of subject and object bound use PSO for a PSO order, else POS.
    if (TripleOrder.PSO.equals(order)) {
      return this.psoIndices;
    }
    return this.posIndices;
  }

  /**
   * Searches every entry's index. The single result cursor is then concatenated or merged again
   * according to the order.
   */
  public SizedTripleIterator<IdTriple> queryAll(IdTriple search,
      @Nullable TripleOrder order, boolean circumscription) {
    List<SizedTripleIterator<IdTriple>> cursors = new ArrayList<>();
    cursors.add(this.queryIndices(null, search, order, circumscription));
    if (order == null) {
      return new ConcatCursor<>(cursors);
    } else {
      return new BufferedCursor<>(
          new MergeCursor<>(cursors, order, IdTriple::new), IdTriple::new);
    }
  }

}
