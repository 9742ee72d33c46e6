package de.cybenix.semspect.server.core.versioning;

import java.util.OptionalLong;

/**
 * The local and shared revisions of a single scope.
 */
public interface RevisionSlot {
    void putLocal(long revision);

    void putShared(long revision);

    OptionalLong getLocal();

    OptionalLong getShared();

    /**
     * Adds to the stored shared revision instead of replacing it.
     */
    void addShared(long sharedRevision);
}
