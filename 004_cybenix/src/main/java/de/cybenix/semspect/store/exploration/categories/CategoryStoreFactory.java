package de.cybenix.semspect.store.exploration.categories;

import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;
import de.cybenix.semspect.store.indices.property.CtcIndices;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Supplier;

/**
 * Creates category managers and owns the read-write lock and version counter that every manager it
 * creates shares.
 */
public class CategoryStoreFactory {
    private final AtomicLong version = new AtomicLong(0);
    private final long initialLastId, capacity;
    private final AbstractHierarchy model;
    private final RepresentativeIndex hierarchy;
    private final CtcIndices indexes;
    private final CtcRepresentativeIndex categoryIndexes;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public CategoryStoreFactory(AbstractHierarchy model, RepresentativeIndex hierarchy,
                                CtcRepresentativeIndex categoryIndexes, CtcIndices indexes,
                                long initialLastId, long capacity) {
        this.initialLastId = initialLastId;
        this.capacity = capacity;
        this.model = model;
        this.hierarchy = hierarchy;
        this.categoryIndexes = categoryIndexes;
        this.indexes = indexes;
    }

    public UserDefinedCategoryManager createStore() {
        return new UserDefinedCategoryManager(this, model, indexes, hierarchy, categoryIndexes, initialLastId, capacity);
    }

    public UserDefinedCategoryManager loadStore(File stateFile) {
        return new UserDefinedCategoryManager(this, model, indexes, hierarchy, categoryIndexes, stateFile, capacity);
    }

    /**
     * Counts completed write-locked blocks, including ones that change nothing.
     */
    public long getVersion() {
        return this.version.get();
    }

    /**
     * Runs the given block while holding the shared read lock
     * @param functionBlock A function that may or may not produce versioned mutations
     * @param <T> The return type
     * @return The given result
     */
    protected <T> T readLocked(Supplier<T> functionBlock) {
        // Any exception from the block, checked or not, is rethrown wrapped in
        // IllegalStateException.
        try {
            this.lock.readLock().lock();
            return functionBlock.get();
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        } finally {
            this.lock.readLock().unlock();
        }
    }

    /**
     * Runs the given block while holding the exclusive write lock and increments the version afterwards
     * @param functionBlock A function that may or may not produce versioned mutations
     * @param <T> The return type
     * @return The given result
     */
    protected <T> T writeLocked(Supplier<T> functionBlock) {
        try {
            // The lock is reentrant, so a write-locked block may call readLocked. Calling
            // writeLocked while holding only the read lock would block forever.
            this.lock.writeLock().lock();
            T returnObject = functionBlock.get();
            // The version increases only if the block returns normally.
            this.version.incrementAndGet();
            return returnObject;
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        } finally {
            this.lock.writeLock().unlock();
        }
    }
}
