/*
 * A category whose members are an explicit set of ids: the set is copied in at construction and
 * replaced as a whole on update.
 */
package de.cybenix.semspect.store.exploration.categories;

import de.cybenix.closure.model.ClassNode;
import de.cybenix.core.util.ShardedLongSets;
import de.cybenix.shardedset.ShardedLongSet;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.exploration.view.center.Center;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Iterator;
import java.util.Set;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public class FixedCategory extends Category {

  private final LongOpenHashSet ids;

  /**
   * Each id goes through Math.toIntExact, so an id outside the int range throws
   * ArithmeticException, and a null element throws when it is unboxed.
   */
  public FixedCategory(String name, String description, long id, ClassNode type, Set<Long> ids) {
    super(name, description, id, type);
    this.ids = new LongOpenHashSet(ids.size());
    ids.forEach(id_ -> this.ids.add(Math.toIntExact(id_)));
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
  public boolean containsId(long id) {
    return ids.contains(id);
  }

  @Override
  @NotNull
  public Iterator<Long> iterator() {
    return ids.iterator();
  }

  /**
   * Builds a new ShardedLongSet on each call, so callers can change it without affecting this
   * category.
   */
  @Override
  public ShardedLongSet toIdSet() {
    ShardedLongSet set = ShardedLongSets.create();
    set.addAll(ids);
    return set;
  }

  @Override
  public void update(@Nullable String name, @Nullable String description, @Nullable Set<Long> ids) {
    if(name != null) {
      this.setName(name);
    }

    if(description != null) {
      this.description = description;
    }

    if(ids != null) {
      this.ids.clear();
      this.ids.addAll(ids);
    }
  }

  @Override
  public Center createView(ExplorationManager manager, String name) {
    return null;
  }
}
