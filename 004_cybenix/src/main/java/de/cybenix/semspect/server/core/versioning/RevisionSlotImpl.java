/*
 * Binds one scope key to a RevisionStoreImpl and forwards every read and write to the store with
 * that key. It keeps no state of its own, so all slots for one scope see the same values.
 */
package de.cybenix.semspect.server.core.versioning;

import de.cybenix.semspect.server.core.model.RootScope;

import java.util.OptionalLong;
import java.util.concurrent.atomic.AtomicLong;

class RevisionSlotImpl implements RevisionSlot {

    final RootScope key;
    final RevisionStoreImpl store;

    RevisionSlotImpl(RevisionStoreImpl store, RootScope key) {
        this.store = store;
        this.key = key;
    }

    @Override
    public void putLocal(long revision) {
        this.store.putLocal(this.key, revision);
    }

    @Override
    public void putShared(long revision) {
        this.store.putShared(this.key, revision);
    }

    @Override
    public OptionalLong getLocal() {
        return this.store.getLocal(this.key);
    }

    @Override
    public OptionalLong getShared() {
        return this.store.getShared(this.key);
    }

    @Override
    public void addShared(long sharedRevision) {
        // compute runs atomically per key and starts a missing counter at zero. Example: adding 3
        // and then 2 gives 5.
        this.store.sharedRevisions.compute(this.key, (k, v) -> {
            if (v == null) {
                v = new AtomicLong();
            }
            v.addAndGet(sharedRevision);
            return v;
        });
    }
}
