/*
 * Category whose members live in a fastutil LongOpenHashSet. size, isEmpty, contains and iteration
 * read that set directly, while toIdSet copies it into a new compact ShardedLongSet, so the
 * returned set is separate from the category's own.
 */
package de.cybenix.semspect.store.exploration.categories;

import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.util.CollectionFactory;
import de.cybenix.sharded.ShardedLongSet;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.exploration.traversal.CenterExploration;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Iterator;
import java.util.Set;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public class LongSetCategory extends Category2 {

    private final LongOpenHashSet ids;

    public LongSetCategory(String name, String description, long id, ClassNode classNode, Set<Long> ids) {
        super(name, description, id, classNode);
        this.ids = new LongOpenHashSet(ids.size());
        // Math.toIntExact throws ArithmeticException for any id outside the int range, so
        // construction fails on such an id. The int result is widened back to long when it is
        // added.
        ids.forEach(value -> this.ids.add(Math.toIntExact(value)));
    }

    @Override
    public int size() {
        return ids.size();
    }

    @Override
    public boolean isEmpty() {
        return ids.isEmpty();
    }

    @Override
    public boolean contains(long id) {
        // The lookup uses the full long id, matching how members are stored.
        return ids.contains(id);
    }

    @Override
    @NotNull
    public Iterator<Long> iterator() {
        return ids.iterator();
    }

    @Override
    public ShardedLongSet toIdSet() {
        final ShardedLongSet longSet = CollectionFactory.newCompactLongSet();
        longSet.addAll(this.ids);
        return longSet;
    }

    @Override
    public void update(@Nullable String name, @Nullable String description, @Nullable Set<Long> ids) {
        if (name != null) { this.setName(name); } //The manager also has to adjust the mapping from name to Category object
        if (description != null) { super.description = description; }
        // Replaces the whole member set: an empty set empties the category, while null keeps the
        // members as they are.
        if (ids != null) { this.ids.clear(); this.ids.addAll(ids); }
    }

    @Override
    public CenterExploration createView(ExplorationManager manager, String name) {
        return null;
    }
}
