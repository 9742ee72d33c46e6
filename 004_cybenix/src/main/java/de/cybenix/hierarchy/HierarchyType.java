/*
 * Identifies which set representation a hierarchy was built with; each concrete hierarchy sets it
 * in its constructor.
 */
package de.cybenix.hierarchy;

public enum HierarchyType {
  BITMAP_SET_TREE,
  ROARING_BITMAPS
}
