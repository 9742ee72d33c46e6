/*
 * Keeps a local and a shared revision per scope, and slotFor binds one scope so callers need not
 * pass it each time.
 */
package de.cybenix.semspect.server.core.versioning;

import de.cybenix.semspect.server.core.model.RootScope;

import java.util.OptionalLong;

/**
 * Stores the local and shared revisions per scope.
 */
public interface RevisionStore {

    void putLocal(RootScope scope, long revision);

    void putShared(RootScope scope, long revision);

    /**
     * Takes no scope, so it applies to the whole store.
     */
    void incrementLocal(long amount);

    OptionalLong getLocal(RootScope scope);

    OptionalLong getShared(RootScope scope);

    RevisionSlot slotFor(RootScope scope);
}
