/*
 * Keeps each scope's local and shared revision as an AtomicLong in two separate concurrent maps. A
 * put replaces a counter outright. incrementLocal adds to every existing local counter and creates
 * none, so a scope that was never put stays empty. An absent entry reads as an empty OptionalLong.
 */
package de.cybenix.semspect.server.core.versioning;

import de.cybenix.semspect.server.core.model.RootScope;

import java.util.OptionalLong;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An in-memory revision store.
 */
public class RevisionStoreImpl implements RevisionStore {

    private final ConcurrentHashMap<RootScope, AtomicLong> localRevisions = new ConcurrentHashMap<>();
    /**
     * Package-visible so RevisionSlotImpl can add to a shared counter in place.
     */
    final ConcurrentHashMap<RootScope, AtomicLong> sharedRevisions = new ConcurrentHashMap<>();

    @Override
    public void putLocal(RootScope scope, long revision) {
        this.localRevisions.put(scope, new AtomicLong(revision));
    }

    @Override
    public void putShared(RootScope scope, long revision) {
        this.sharedRevisions.put(scope, new AtomicLong(revision));
    }

    @Override
    public void incrementLocal(long amount) {
        this.localRevisions.forEach((k, v) -> v.addAndGet(amount));
    }

    @Override
    public OptionalLong getLocal(RootScope scope) {
        return toOptional(this.localRevisions.get(scope));
    }

    @Override
    public OptionalLong getShared(RootScope scope) {
        return toOptional(this.sharedRevisions.get(scope));
    }

    private OptionalLong toOptional(AtomicLong value) {
        if (value == null) {
            return OptionalLong.empty();
        }
        return OptionalLong.of(value.get());
    }

    @Override
    public RevisionSlot slotFor(RootScope scope) {
        // Builds a new slot on each call, holding only this store and the scope.
        return new RevisionSlotImpl(this, scope);
    }
}
