package de.cybenix.semspect.server.core.versioning;

import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;

/**
 * Tracks the local and shared revisions of the data.
 */
public interface RevisionTracker {
    void setLocalRevision(long baseRevision);

    void advanceSharedRevision(long amount);

    /**
     * RevisionTrackerImpl derives this from the stored shared revision plus the context's base
     * revision.
     */
    DataVersionId getCurrentRevision();

    /**
     * Verifies that the tracked revisions are consistent.
     * The current data must not be ahead of the local state and
     * the shared state must equal the expected version.
     */
    void verify();

    DataVersionId getLocalState();

    DataVersionId getSharedState();

    InfoDTO.StoreDTO.DetectDataChanges getDetectDataChanges();
}
