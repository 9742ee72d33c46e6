/*
 * Carries a single long count. Equality and hash depend only on that value, so two answers with
 * the same count are interchangeable.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

/**
 * Answer holding the number of objects of a node or category.
 */
public class ObjectCountDTO implements DataTransferObject {

    private long objectCount;

    /**
     * Package-private no-argument constructor that leaves the count at 0 until setObjectCount is
     * called.
     */
    ObjectCountDTO() {
    }

    public ObjectCountDTO(long objectCount) {
        this.objectCount = objectCount;
    }

    public long getObjectCount() {
        return objectCount;
    }

    public void setObjectCount(long objectCount) {
        this.objectCount = objectCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return objectCount == ((ObjectCountDTO) o).objectCount;
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the upper and lower 32 bits together, so it matches the hash of a
        // boxed Long.
        return Long.hashCode(objectCount);
    }

    @Override
    public String toString() {
        return "ObjectCountDTO{objectCount=" + objectCount + "}";
    }
}
