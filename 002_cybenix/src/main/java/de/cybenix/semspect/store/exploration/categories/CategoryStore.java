/*
 * Keeps the user-defined categories of one dataset, indexes them for exploration and saves them to
 * a file. Every mutation runs inside the factory's write lock and every lookup inside its read
 * lock. The map from class id to categories is the primary state: it is what gets saved and
 * loaded, and init() rebuilds the name map, the id map and the three interval indices from it. The
 * member index maps a member id to its category ids. The source and target indices map the ends of
 * linking triples to a combined property-and-category key.
 */
package de.cybenix.semspect.store.exploration.categories;

import de.cybenix.closure.model.ClassNode;
import de.cybenix.core.graph.triples.Triple2;
import de.cybenix.core.graph.triples.cursors.TripleIterator;
import de.cybenix.index2.ResourceClassIndex;
import de.cybenix.core.model.Ontology;
import de.cybenix.core.util.LongPairs;
import de.cybenix.core.util.intervals.IntervalIndex;
import de.cybenix.iterate.RangeFilterIterator;
import de.cybenix.semspect.store.exploration.view.center.Center;
import de.cybenix.semspect.store.indices.property.ClosureIndices;
import de.cybenix.semspect.store.indices.cursors.ObjectIndex;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.tinylog.Logger;

public class CategoryStore implements Serializable {

  /**
   * Deserialisation filter: it allows classes directly in java.lang and java.util and in the
   * listed packages with their subpackages, and the trailing !* rejects every other class.
   */
  private static final String CATEGORY_FILE_CLASSES =
      "java.lang.*;java.util.*;de.cybenix.**;it.unimi.dsi.fastutil.**;org.eclipse.collections.**;!*";

  /**
   * Shared factory: its read/write lock guards every map and index here, and its write counter
   * serves as this store's version.
   */
  private final CategoryStoreFactory lock;

  private final ResourceClassIndex dataSource;
  private final Ontology ontology;
  private final ClosureIndices indexes;
  private final CtcRepresentativeIndex exploreIndex;
  private final long bound;

  private long initialId;
  /**
   * Starts at initialId + 1 for a fresh store and at the highest loaded id + 1 after load, so new
   * ids never collide with stored ones.
   */
  private AtomicLong nextId;

  private Map<Long, Set<Category>> categoriesByKind;
  private Map<String, Category> categoriesByName;
  private Map<Long, Category> categoriesById;


  private IntervalIndex memberIndex;
  private IntervalIndex sourceIndex;
  private IntervalIndex targetIndex;

  protected CategoryStore(CategoryStoreFactory lock, Ontology ontology, ClosureIndices indexes, ResourceClassIndex dataSource, CtcRepresentativeIndex exploreIndex, long initialId, long bound) {
    super();

    this.ontology = ontology;
    this.indexes = indexes;
    this.dataSource = dataSource;
    this.exploreIndex = exploreIndex;

    nextId = new AtomicLong(initialId + 1);
    this.initialId = initialId;

    this.lock = lock;

    this.bound = bound;

    init();
  }

  /**
   * Here load() already runs init() under the write lock, and the second init() rebuilds the same
   * derived state from the loaded map. initialId is never assigned on this path, so getInitialId()
   * returns 0.
   */
  protected CategoryStore(CategoryStoreFactory lock, Ontology ontology, ClosureIndices indexes, ResourceClassIndex dataSource, CtcRepresentativeIndex exploreIndex, File categoryFile, long bound) {
    super();

    this.ontology = ontology;
    this.indexes = indexes;
    this.dataSource = dataSource;
    this.lock = lock;
    this.exploreIndex = exploreIndex;
    this.bound = bound;

    this.load(categoryFile);

    init();

  }

  /**
   * Must run only after categoriesByKind holds its final content. The indices are created anew, so
   * no entries from an earlier call survive.
   */
  private void init() {

    // categories by type id, kept when already loaded
    if(this.categoriesByKind == null) {
      this.categoriesByKind = new HashMap<>();
    }

    this.categoriesById = new HashMap<>();
    this.categoriesByName = new HashMap<>();

    this.memberIndex = new IntervalIndex(0, bound);
    this.sourceIndex = new IntervalIndex(0, bound);
    this.targetIndex = new IntervalIndex(0, bound);

    // construct name and id index
    for(Set<Category> categories : this.getCategoriesByKind().values()) {
      for(Category category : categories) {
        categoriesByName.put(category.getName(), category);
        categoriesById.put(category.getId(), category);
        indexCategory(category);
      }
    }
  }

  public IntervalIndex getMemberIndex() {
    return memberIndex;
  }

  /**
   * Returns false without any change when the name is taken. The first check is a fast path under
   * the read lock. The name is checked again inside the write lock because another thread may add
   * it between the two locks.
   */
  public boolean addCategory(String name, String description, Set<Long> ids, ClassNode type) {
    Logger.debug("Adding UDC '" + name + "'...");
    if(this.findByName(name) != null) {
      Logger.debug("UDC name already exists.");
      return false;
    }

    Boolean added = lock.writeLocked(() -> {
      if(categoriesByName.containsKey(name)) {
        return false;
      }

      Category category = new FixedCategory(name, description, this.nextId.getAndIncrement(), type, ids);

      categoriesByName.put(name, category);
      categoriesById.put(category.getId(), category);
      indexCategory(category);

      // Example: the first category of class 7 finds no entry, so a new set is stored under key 7,
      // and later categories of class 7 join that set.
      Set<Category> byTypeIndex = this.getCategoriesByKind().get(type.getId());
      if(byTypeIndex == null) {
        byTypeIndex = new UnifiedSet<>();
        this.getCategoriesByKind().put(type.getId(), byTypeIndex);
      }

      byTypeIndex.add(category);

      return true;
    });
    if(!added) {
      Logger.debug("UDC name already exists.");
      return false;
    }
    Logger.debug("UDC successfully added.");
    return true;
  }

  /**
   * The member index gets one entry per member id. The source and target indices get one entry per
   * linking triple, keyed by its subject or its object, with the value LongPairs.combine(property,
   * category id).
   */
  private void indexCategory(Category category) {
    category.iterator().forEachRemaining(id -> {
      memberIndex.add(id, category.getId());
    });

    linkIndexes(category, pair -> {
      long incomingDataId = pair.getSubject();
      long propertyId = pair.getPredicate();
      sourceIndex.add(incomingDataId, LongPairs.combine(propertyId, category.getId()));
    }, pair -> {
      long outgoingDataId = pair.getObject();
      long propertyId = pair.getPredicate();
      targetIndex.add(outgoingDataId, LongPairs.combine(propertyId, category.getId()));
    });
  }

  /**
   * Walks the triples that link the category to other data and passes each one to a consumer. The
   * incoming pass bounds the cursor from above by the category's class and gives the category as
   * the second filter argument. The outgoing pass bounds it from below and gives the category as
   * the first filter argument. Unindexing replays this walk, so it only removes what indexing
   * added if it yields the same triples.
   */
  private void linkIndexes(Category category, Consumer<Triple2> processIncoming, Consumer<Triple2> processOutgoing) {
    // from -> category
    var prevIndices =
        indexes.getTypeIndex()
            .lookup(category.stream());

    IntOpenHashSet incoming = exploreIndex.collectIncoming(category);

    ObjectIndex builder = new ObjectIndex(new Triple2(), true, indexes);
    TripleIterator cursor = builder.setUpperBound(category.getType()).setExcludedIds(prevIndices).setIncludedIds(incoming).setAscending(false).build().cursor();
    RangeFilterIterator iter = new RangeFilterIterator(null, category, cursor);
    iter.forEachRemaining(processIncoming);

    // category -> to
    IntOpenHashSet outgoing = exploreIndex.collectOutgoing(category);

    builder = new ObjectIndex(new Triple2(), true, indexes);
    cursor = builder.setLowerBound(category.getType()).setIncludedIds(prevIndices).setExcludedIds(outgoing).setAscending(false).build().cursor();

    iter = new RangeFilterIterator(category, null, cursor);
    iter.forEachRemaining(processOutgoing);
  }

  /**
   * Must run while the category still holds the members it was indexed with; otherwise its entries
   * stay in the indices.
   */
  private void unindexCategory(Category category) {
    category.iterator().forEachRemaining(id -> {
      memberIndex.remove(id, category.getId());
    });

    linkIndexes(category, incoming -> {
      long incomingDataId = incoming.getSubject();
      long propertyId = incoming.getPredicate();
      sourceIndex.remove(incomingDataId, LongPairs.combine(propertyId, category.getId()));
    }, outgoing -> {
      long outgoingDataId = outgoing.getObject();
      long propertyId = outgoing.getPredicate();
      targetIndex.remove(outgoingDataId, LongPairs.combine(propertyId, category.getId()));
    });
  }

  /**
   * Returns false when no category has the name. Otherwise it removes the category, under one
   * write lock, from every per-class set, from the name and id maps and from all three indices.
   */
  public boolean removeCategory(String name) {
    Logger.debug("Try removing UDC '" + name + "'...");

    Category category = this.findByName(name);
    if(category == null) {
      Logger.debug("UDC does not exist.");
      return false;
    }
    lock.writeLocked(() -> {
      // Scans every per-class set rather than only the one under the category's class id. Matching
      // is by name, since equality is name-based.
      for(Set<Category> byTypeIndex : this.getCategoriesByKind().values()) {
        byTypeIndex.remove(category);
      }

      var removed = categoriesByName.remove(name);
      if(removed == null) {
        return false;
      }
      categoriesById.remove(removed.getId());

      unindexCategory(removed);

      return true;
    });
    Logger.debug("UDC successfully removed.");
    return true;
  }

  /**
   * Each null argument leaves that attribute as it is; a null center keeps the members and skips
   * reindexing. The order of steps matters. Unindexing comes before update(), so the removed
   * entries match the old members. A renamed category leaves its per-class set before the rename
   * and rejoins it afterwards, because its hash comes from the name.
   */
  public void editCategory(String categoryName, @Nullable String name, @Nullable String description, @Nullable Center center) {
    Logger.debug("Try editing UDC '" + categoryName + "'...");

    Category category = this.findByName(categoryName);
    if(category == null) {
      Logger.debug("UDC does not exist.");
      return;
    }

    lock.writeLocked(() -> {
      Set<Long> ids = null;
      if(center != null) {
        ids = center.getNodes();
      }

      if(ids != null) {
        unindexCategory(category);
      }

      Set<Category> byTypeIndex = this.getCategoriesByKind().get(category.getTypeId());
      if(name != null && byTypeIndex != null) {
        byTypeIndex.remove(category);
      }

      category.update(name, description, ids);

      if(name != null && byTypeIndex != null) {
        byTypeIndex.add(category);
      }

      if(ids != null) {
        indexCategory(category);
      }

      if(name != null) {
        categoriesByName.remove(categoryName);
        categoriesByName.put(name, category);
      }

      return true;
    });

    Logger.debug("UDC successfully edited.");

  }

  public Category findByName(String name) {
    Category result = lock.readLocked(() -> categoriesByName.get(name));
    return result;
  }

  public Category findById(long id) {
    Category result = lock.readLocked(() -> categoriesById.get(id));
    return result;
  }

  /**
   * Replaces the class-id map with the file's content and restores each transient class from its
   * persisted id. It then rebuilds all derived state and moves the id counter past the highest
   * loaded id. I/O and class-resolution failures become a RuntimeException, which writeLocked
   * wraps in an IllegalStateException.
   */
  public void load(File categoryFile) {
    Logger.debug("Loading User Defined Categories...");

    lock.writeLocked(() -> {
      long maxId = 0;
      try (ObjectInputStream binaryFileInput = new ObjectInputStream(new FileInputStream(categoryFile))) {
        binaryFileInput.setObjectInputFilter(ObjectInputFilter.Config.createFilter(CATEGORY_FILE_CLASSES));
        //noinspection unchecked
        categoriesByKind = (Map<Long, Set<Category>>) binaryFileInput.readObject();
      } catch(IOException | ClassNotFoundException ex) {
        throw new RuntimeException(ex);
      }
      for(Set<Category> entry : this.getCategoriesByKind().values()) {
        for(Category category : entry) {
          long typeId = category.getTypeId();
          category.setType(ontology.getClassesById().get(typeId));
          maxId = Math.max(category.getId(), maxId);
        }
      }
      init();
      // update category id counter
      this.nextId = new AtomicLong(maxId + 1);
      return true;
    });

    Logger.debug("User Defined Categories successfully loaded.");
  }

  /**
   * Writes only the class-id map, because everything else is rebuilt from it on load. It runs
   * under the read lock, so it does not raise the version.
   */
  public void save(File ontologyFile) {
    Logger.debug("Saving User Defined Categories...");
    lock.readLocked(() -> {
      try (ObjectOutputStream binaryFileOutput = new ObjectOutputStream(new FileOutputStream(ontologyFile))) {
        binaryFileOutput.writeObject(this.getCategoriesByKind());
      } catch(IOException ex) {
        throw new IllegalStateException(ex);
      }
      return true;
    });
    Logger.debug("Saving of User Defined Categories finished.");
  }

  public long getInitialId() {
    return initialId;
  }

  /**
   * Returns a copy, so later changes to the store do not show up in the returned set.
   */
  public Set<Category> getCategories() {
    return new UnifiedSet<>(categoriesByName.values());
  }

  /**
   * Returns the live map, not a copy.
   */
  public Map<Long, Set<Category>> getCategoriesByKind() {
    return categoriesByKind;
  }

  public long getVersion() {
    return lock.getVersion();
  }

  public IntervalIndex getSourceIndex() {
    return sourceIndex;
  }

  public IntervalIndex getTargetIndex() {
    return targetIndex;
  }


}
