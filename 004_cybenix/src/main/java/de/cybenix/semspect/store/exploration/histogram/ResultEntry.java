/*
 * A mutable histogram row holding a name, the number of matching subjects and the size of the
 * whole group, printed as "name (count/size)", for example "Person (3/10)". Ordering compares
 * names only, while equality uses all three fields, so two entries can compare as 0 and still be
 * unequal.
 */
package de.cybenix.semspect.store.exploration.histogram;

import java.util.Objects;

public class ResultEntry implements Comparable {

    private String name;
    private long count;
    private long size;

    public ResultEntry(String name, long count, long size) {
        this.name = name;
        this.count = count;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return name + " (" + count + "/" + size + ")";
    }

    public int compareName(ResultEntry o) {
        return name.compareTo(o.name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ResultEntry that = (ResultEntry) o;
        return count == that.count && size == that.size && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, count, size);
    }

    @Override
    public int compareTo(Object o) {
        // Casts through the raw Comparable, so comparing with anything but a ResultEntry throws
        // ClassCastException, and a null name throws NullPointerException.
        return compareName((ResultEntry)o);
    }
}
