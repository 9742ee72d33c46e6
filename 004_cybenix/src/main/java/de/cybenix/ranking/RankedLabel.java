/*
 * A label paired with a size that orders by size ascending, then by label text, and prints as
 * "label (size)".
 */
package de.cybenix.ranking;

public class RankedLabel implements Comparable {

  private String label;
  private long size;

  public RankedLabel() {}

  public RankedLabel(String key, long size) {
    this.label = key;
    this.size = size;
  }

  public int compareWith(RankedLabel that) {
    int result = Long.compare(this.getSize(), that.getSize());
    if (result == 0) {
      // Ties on size fall back to the label: ("b", 5) sorts after ("a", 5) but before ("a", 6). A
      // null label here throws NullPointerException.
      result = this.getLabel().compareTo(that.getLabel());
    }
    return result;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public String describe() {
    return label + " (" + size + ")";
  }

  @Override
  public String toString() {
    return describe();
  }

  @Override
  public int compareTo(Object other) {
    // Raw Comparable: the cast throws ClassCastException for any argument that is not a
    // RankedLabel.
    return compareWith((RankedLabel) other);
  }

}
