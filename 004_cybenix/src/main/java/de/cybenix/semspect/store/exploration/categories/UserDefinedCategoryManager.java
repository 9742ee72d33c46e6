/*
 * Keeps user-defined categories of node ids in three maps (by class id, by name and by id) and in
 * three posting indexes derived from them: member to category id, and packed predicate/category
 * values keyed by the subject of incoming triples and by the object of outgoing ones. Only
 * categoriesByType is persisted; init rebuilds everything else from it. Each mutation runs in the
 * factory's writeLocked, which bumps the shared version, and each lookup by name or id runs under
 * its read lock. Indexes are updated by removing exactly the values once added, so a removal must
 * see the same members as the addition.
 */
package de.cybenix.semspect.store.exploration.categories;

import de.cybenix.exception.HierarchyLoadException;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.util.LongPairs;
import de.cybenix.a.k.iterator.SubjectObjectFilterIterator;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.index.posting.PostingBuilder;
import de.cybenix.semspect.store.exploration.traversal.CenterExploration;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.combined.KeyIndexBuilder;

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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class UserDefinedCategoryManager implements Serializable {

    /**
     * Only class names in the listed packages pass (".**" includes subpackages, ".*" does not);
     * the final "!*" rejects every other class in the file.
     */
    private static final ObjectInputFilter CATEGORY_FILE_FILTER = ObjectInputFilter.Config.createFilter(
            "java.lang.*;java.util.*;org.eclipse.collections.impl.**;it.unimi.dsi.fastutil.**;de.cybenix.**;!*");
    
    private final CategoryStoreFactory transactions;
    private final AbstractHierarchy model;
    private final CtcIndices indexes;
    /**
     * Keyed by the first id of each category's class node. This is the only map written by save
     * and read by load.
     */
    private Map<Long, Set<Category2>> categoriesByType;
    private Map<String, Category2> categoriesByName;
    private Map<Long, Category2> categoriesById;
    private final RepresentativeIndex hierarchy;
    private final CtcRepresentativeIndex categoryIndexes;
    private final long capacity;
    /**
     * Next id handed to a new category; incremented only once a name has passed the uniqueness
     * check.
     */
    private AtomicLong nextCategoryId;
    /**
     * Maps each member node id to the ids of the categories containing it.
     */
    private PostingBuilder memberIndex;
    /**
     * Keyed by triple subject; each value packs predicate and category id.
     */
    private PostingBuilder forwardIndex;
    /**
     * Keyed by triple object; each value packs predicate and category id.
     */
    private PostingBuilder backwardIndex;
    /**
     * Set only by the fresh-store constructor; getLastId returns it.
     */
    private long lastId;
    
    protected UserDefinedCategoryManager(CategoryStoreFactory transactions,
                                            AbstractHierarchy model,
                                            CtcIndices indexes,
                                            RepresentativeIndex hierarchy,
                                            CtcRepresentativeIndex categoryIndexes
            , long lastId, long capacity) {
        
        this.model = model;
        this.indexes = indexes;
        this.hierarchy = hierarchy;
        this.categoryIndexes = categoryIndexes;
        // For example, lastId 41 gives the first new category id 42.
        this.nextCategoryId = new AtomicLong(lastId + 1); //yields the next id
        this.lastId = lastId;
        this.transactions = transactions;
        this.capacity = capacity;
        
        init();
    }
    
    protected UserDefinedCategoryManager(CategoryStoreFactory transactions,
                                            AbstractHierarchy model,
                                            CtcIndices indexes,
                                            RepresentativeIndex hierarchy,
                                            CtcRepresentativeIndex categoryIndexes,
                                            File file,
                                            long capacity) {
        
        this.model = model;
        this.indexes = indexes;
        this.hierarchy = hierarchy;
        this.transactions = transactions;
        this.categoryIndexes = categoryIndexes;
        this.capacity = capacity;
        
        try {
            if (false) {
                throw new IOException();
            }
            if (false) {
                throw new ClassNotFoundException();
            }
            load(file);
        } catch (IOException | ClassNotFoundException e) {
            throw new HierarchyLoadException(e);
        }
        
        init();
    }

    /**
     * Keeps a loaded categoriesByType and rebuilds the name and id maps from it. The three posting
     * builders are always replaced with new ones sized by capacity and filled from the categories.
     */
    private void init() {
        // A null map means a fresh store; a map set by load is kept as the source to rebuild from.
        if (this.categoriesByType == null) {
            this.categoriesByType = new HashMap<>();
        }
        this.categoriesById = new HashMap<>();
        this.categoriesByName = new HashMap<>();
        // The builders are always replaced, so no postings from before survive; each category's
        // postings are added again below.
        this.memberIndex = new PostingBuilder(0, capacity);
        this.forwardIndex = new PostingBuilder(0, capacity);
        this.backwardIndex = new PostingBuilder(0, capacity);

        for (Set<Category2> group : getCategoriesByType().values()) {
            for (Category2 category : group) {
                this.categoriesByName.put(category.getName(), category);
                this.categoriesById.put(category.getId(), category);
                this.addToIndexes(category);
            }
        }
    }

    public PostingBuilder getMemberIndex() {
        return this.memberIndex;
    }

    /**
     * Returns false without changing anything when the name is taken; an existing category must be
     * edited instead.
     */
    public boolean addCategory(String name, String description, Set<Long> ids, ClassNode category) {
        LogContext.current().log("Adding UDC '" + name + "'...");

        // return false if name already exists, that UDC has to be edited instead
        if (getCategory(name) != null) {
            LogContext.current().log("UDC name already exists.");
            return false;
        }
        
        boolean added = transactions.writeLocked(() -> {
            // Checked again under the write lock, because another thread can add the same name
            // between the unlocked check and this point.
            if (categoriesByName.containsKey(name)) {
                return false;
            }
            // add the new category to the map of all categories by id and name
            final Category2 newCategory = new LongSetCategory(name, description, nextCategoryId.getAndIncrement(), category, ids);
            categoriesByName.put(name, newCategory);
            categoriesById.put(newCategory.getId(), newCategory);
            
            // add to the fast-access structure storing categories with quick access to the corresponding class
            this.addToIndexes(newCategory);

            // Grouped by the class node's first id, the same value Category2 stores as classId.
            Set<Category2> categoryGroup = this.getCategoriesByType().get(category.getFirstId());
            // if no category for the current ontology type has been stored previously, create a new set and map it to the fitting class node
            if (categoryGroup == null) {
                categoryGroup = new UnifiedSet<>();
                this.getCategoriesByType().put(category.getFirstId(), categoryGroup);
            }
            // the new category is now added to the new set or the existing one
            categoryGroup.add(newCategory);
            
            return true;
        });
        if (!added) {
            LogContext.current().log("UDC name already exists.");
            return false;
        }
        
        LogContext.current().log("UDC successfully added.");
        return true;
    }

    //Category scanning for incoming/outgoing properties is here rather ugly
    //How to make it nicer?
    private void addToIndexes(Category2 category) {
        // One memberIndex posting per member, with the category id as value.
        category.iterator().forEachRemaining(id -> this.memberIndex.addValue(id, category.getId()));
        final Consumer<IdTriple> incomingAction = spo -> {
            long subject = spo.getSubject();
            long pid = spo.getPredicate();
            // LongPairs.pack merges predicate and category into one posting value.
            // removeFromIndexes must build the identical value to delete it.
            this.forwardIndex.addValue(subject, LongPairs.pack(pid, category.getId()));
        };
        final Consumer<IdTriple> outgoingAction = spo -> {
            long object = spo.getObject();
            long pid = spo.getPredicate();
            this.backwardIndex.addValue(object, LongPairs.pack(pid, category.getId()));
        };
        // Both passes feed the actions given here; removeFromIndexes passes matching removal
        // actions so the same postings are deleted.
        scanIndexes(category, incomingAction, outgoingAction);
    }

    /**
     * Scan all incoming and outgoing triples with respect to the given category
     * @param category Filter
     * @param incomingAction An action when an element matched <b>element -> category</b>
     * @param outgoingAction An action when an element matched <b>category -> element</b>
     */
    private void scanIndexes(Category2 category, Consumer<IdTriple> incomingAction,
                             Consumer<IdTriple> outgoingAction) {
        // memberIndexes holds the ids collected from the category's members.
        final Set<Integer> memberIndexes = indexes.getIndicesIDManager().indexesOfNodes(category.stream());
        // Targets from the category index, passed as included types for incoming triples and as
        // excluded types for outgoing ones.
        final IntOpenHashSet incomingTargets = categoryIndexes.collectIncomingTargets(category);
        final IntOpenHashSet outgoingTargets = categoryIndexes.collectOutgoingTargets(category);
        final ClassNode categoryClass = category.getClassNode();

        // Incoming pass: upper-bounded by the category's class, skipping the member types; the
        // iterator gets the category in its second slot, matching "element -> category".
        final SizedTripleIterator incomingTriples = new KeyIndexBuilder(new IdTriple(), true, indexes)
                .setUpperBound(categoryClass)
                .setExcludedTypes(memberIndexes)
                .setIncludedTypes(incomingTargets)
                .setInclusive(false)
                .openIndex()
                .open();
        final Iterator<IdTriple> incomingIt = new SubjectObjectFilterIterator(null, category, incomingTriples);
        incomingIt.forEachRemaining(incomingAction);

        // Outgoing pass: lower-bounded by the category's class and limited to the member types;
        // the category goes in the first slot, matching "category -> element".
        final SizedTripleIterator outgoingTriples = new KeyIndexBuilder(new IdTriple(), true, indexes)
                .setLowerBound(categoryClass)
                .setIncludedTypes(memberIndexes)
                .setExcludedTypes(outgoingTargets)
                .setInclusive(false)
                .openIndex()
                .open();
        final Iterator<IdTriple> outgoingIt = new SubjectObjectFilterIterator(category, null, outgoingTriples);
        outgoingIt.forEachRemaining(outgoingAction);
    }

    private void removeFromIndexes(Category2 category) {
        // Mirrors addToIndexes. It must run while the category still has the members it had when
        // it was added, or stale postings stay behind.
        category.iterator().forEachRemaining(id -> this.memberIndex.remove(id, category.getId()));
        final Consumer<IdTriple> incomingAction = spo -> {
            long subject = spo.getSubject();
            long pid = spo.getPredicate();
            this.forwardIndex.remove(subject, LongPairs.pack(pid, category.getId()));
        };
        final Consumer<IdTriple> outgoingAction = spo -> {
            long object = spo.getObject();
            long pid = spo.getPredicate();
            this.backwardIndex.remove(object, LongPairs.pack(pid, category.getId()));
        };

        scanIndexes(category, incomingAction, outgoingAction);
    }

    public boolean removeCategory(String name) {
        LogContext.current().log("Try removing UDC '" + name + "'...");
        
        // return false if no UDC with given name can be found
        Category2 category = this.getCategory(name);
        if (category == null) {
            LogContext.current().log("UDC does not exist.");
            return false;
        }
        
        // remove the UDC from the maps of all available UDCs
        boolean removedNow = transactions.writeLocked(() -> {
            // A null result means another thread removed the name after the unlocked lookup.
            Category2 removed = this.categoriesByName.remove(name);
            if (removed == null) {
                return false;
            }
            // Every type group is searched; removal matches by name through Category2.equals.
            for (Set<Category2> existingCategories : this.getCategoriesByType().values()) {
                existingCategories.remove(removed);
            }
            this.categoriesById.remove(removed.getId());
            this.removeFromIndexes(removed);
            return true;
        });
        if (!removedNow) {
            LogContext.current().log("UDC does not exist.");
            return false;
        }
        
        LogContext.current().log("UDC successfully removed.");
        return true;
    }
    
    public void editCategory(String name, @Nullable String newName, @Nullable String newDescription, @Nullable CenterExploration exploration) {
        LogContext.current().log("Try editing UDC '" + name + "'...");
        Category2 category = this.getCategory(name);
        // return if no UDC with given name can be found
        if (category == null) {
            LogContext.current().log("UDC does not exist.");
            return;
        }
        boolean edited = transactions.writeLocked(() -> {
            // Renaming to the current name is allowed; taking another category's name is rejected
            // and logged as "UDC name already exists."
            if (newName != null && !newName.equals(name) && this.categoriesByName.containsKey(newName)) {
                return false;
            }
            // Members change only when an exploration supplies node ids; otherwise only name and
            // description may change.
            Set<Long> categoryNodes = null;
            if (exploration != null) {
                categoryNodes = exploration.getNodeIds();
            }
            // The old members are removed from the indexes before update replaces them and are
            // indexed again afterwards.
            if (categoryNodes != null) {
                this.removeFromIndexes(category);
            }
            category.update(newName, newDescription, categoryNodes);
            if (categoryNodes != null) {
                this.addToIndexes(category);
            }
            // For example, renaming "A" to "B" drops the key "A" and maps "B" to the same object;
            // categoriesById needs no change because the id is kept.
            if (newName != null) {
                this.categoriesByName.remove(name);
                this.categoriesByName.put(newName, category);
            }
            return true;
        });
        if (!edited) {
            LogContext.current().log("UDC name already exists.");
            return;
        }
        
        LogContext.current().log("UDC successfully edited.");
    }

    public Category2 getCategory(String name) {
        return transactions.readLocked(() -> this.categoriesByName.get(name));
    }

    public Category2 getCategoryById(long id) {
        return transactions.readLocked(() -> this.categoriesById.get(id));
    }
    
    /**
     * Replaces categoriesByType with the file's content, reattaches class nodes, rebuilds maps and
     * indexes, and restarts id numbering. Any failure ends up wrapped by writeLocked as
     * IllegalStateException.
     */
    public void load(File file) {
        LogContext.current().log("Loading User Defined Categories...");
        transactions.writeLocked(() -> {
            long maxId = 0;
            try (FileInputStream fileStream = new FileInputStream(file);
                 ObjectInputStream loadStream = new ObjectInputStream(fileStream)) {
                // load the category map with a FileInputStream
                // The filter has to be set before readObject to apply to this stream.
                loadStream.setObjectInputFilter(CATEGORY_FILE_FILTER);
                // The cast is unchecked; the stream holds whatever save wrote with writeObject.
                this.categoriesByType = (Map<Long, Set<Category2>>) loadStream.readObject();
            } catch (IOException | ClassNotFoundException ex) {
                throw new RuntimeException(ex);
            }
            
            // restore the transient class nodes from the stored class ids
            for (Set<Category2> categoryGroup : this.getCategoriesByType().values()) {
                for (Category2 category : categoryGroup) {
                    long classId = category.getClassId();
                    // The transient class node is looked up again by the stored class id through
                    // the model's alias map.
                    category.setClassNode(model.getNodesByAlias().get(classId));
                    // For example, loaded ids 3 and 7 make the next category id 8.
                    maxId = Math.max(category.getId(), maxId);
                }
            }
            // Runs after the class nodes are back, because scanIndexes reads each category's class
            // node.
            this.init();
            // continue numbering after the highest loaded id
            this.nextCategoryId = new AtomicLong(maxId + 1);
            return true;
        });

        LogContext.current().log("User Defined Categories successfully loaded.");
    }
    
    /**
     * Needs only the read lock because nothing is changed; class nodes are transient, so the file
     * carries each category's classId instead.
     */
    public void save(File file) {
        LogContext.current().log("Saving User Defined Categories...");
        
        transactions.readLocked(() -> {
            // save the category map with a FileOutputStream
            try(ObjectOutputStream saveStream = new ObjectOutputStream(new FileOutputStream(file))) {
                saveStream.writeObject(this.getCategoriesByType());
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
            return true;
        });
        
        LogContext.current().log("Saving of User Defined Categories finished.");
    }
    
    public long getLastId() {
        return this.lastId;
    }

    /**
     * Returns a fresh copy, so callers can change it without touching the manager's maps.
     */
    public Set<Category2> getCategories() {
        return new UnifiedSet<>(categoriesByName.values());
    }

    public Map<Long, Set<Category2>> getCategoriesByType() {
        return this.categoriesByType;
    }

    /**
     * Shared factory counter, raised after each writeLocked block that completes.
     */
    public long getVersion() {
        return this.transactions.getVersion();
    }

    public PostingBuilder getForwardIndex() {
        return this.forwardIndex;
    }

    public PostingBuilder getBackwardIndex() {
        return this.backwardIndex;
    }
}
