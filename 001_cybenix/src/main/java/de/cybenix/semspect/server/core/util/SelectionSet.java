/*
 * Tracks which items are selected in a set, so marking an item twice keeps one entry and unmarking
 * an absent item does nothing.
 */
package de.cybenix.semspect.server.core.util;

import de.cybenix.utils.collections.CollectionUtils;

import java.util.Set;

/** Helper class to maintain a set of selected items. */
public class SelectionSet<T> {

  private final Set<T> items = CollectionUtils.newSet();

  public void setMembership(final T item, final boolean member) {
    if (member) {
      this.items.add(item);
    } else {
      this.items.remove(item);
    }
  }

  public boolean contains(final T item) {
    return this.items.contains(item);
  }

  public void addAllFrom(final SelectionSet<T> other) {
    this.items.addAll(other.items);
  }
}
