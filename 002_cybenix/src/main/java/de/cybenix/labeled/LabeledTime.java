/*
 * Pairs a label with a timestamp and orders such pairs chronologically, using the label to break
 * ties.
 */
package de.cybenix.labeled;

public class LabeledTime implements Comparable {
    private String label;
    private long timestamp;

    public LabeledTime(){}

    public LabeledTime(String label, long timestamp) {
        this.label = label;
        this.timestamp = timestamp;
    }

    /**
     * Timestamps decide first; with equal times (5,"b") against (5,"a") gives a positive result
     * from the label comparison, and a null label on this side then throws NullPointerException.
     */
    public int compareByTimeThenLabel(LabeledTime obj) {
        int result = Long.compare(getTimestamp(), obj.getTimestamp());
        if (result == 0)
            result = getLabel().compareTo(obj.getLabel());
        return result;
    }

    public String getLabel() {
        return label;
    }


    public void setLabel(String label) {
        this.label = label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String format() {
        return label + " (" + timestamp + ")";
    }

    @Override
    public String toString() {
        return format();
    }

    @Override
    public int compareTo(Object o2) {
        // Raw Comparable, so an argument that is not a LabeledTime fails with ClassCastException.
        return compareByTimeThenLabel((LabeledTime) o2);
    }
}
