/*
 * Checks one scope's revisions, held in a slot, against the change context. setLocalRevision
 * starts the local and shared values at the same base. advanceSharedRevision then adds the amount
 * to every scope's local counter in the store and to this slot's shared counter. The current
 * revision is the slot's shared value, or zero, plus the context's base revision. verify compares
 * these states with the context's current data and with the batch base given at construction.
 */
package de.cybenix.semspect.server.core.versioning;

import de.cybenix.semspect.server.core.error.DataOutOfSyncException;
import de.cybenix.semspect.server.core.error.NodePairException;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;

import java.util.Objects;
import java.util.OptionalLong;
import java.util.function.Supplier;

/**
 * Tracks revisions in a revision slot and checks them against the change context.
 */
public class RevisionTrackerImpl implements RevisionTracker {

    private final RevisionSlot localStore;
    private final RevisionStore sharedStore;
    private final ChangeContext context;

    /**
     * The batch base that the shared state must equal when verify runs.
     */
    private final DataVersionId expected;

    RevisionTrackerImpl(RevisionSlot localStore, RevisionStore sharedStore, ChangeContext context, DataVersionId batchBase) {
        this.localStore = localStore;
        this.sharedStore = sharedStore;
        this.context = context;
        this.expected = batchBase;
    }

    public static RevisionTrackerImpl of(RevisionSlot localStore, RevisionStore sharedStore, ChangeContext context, DataVersionId batchBase) {
        return new RevisionTrackerImpl(localStore, sharedStore, context, batchBase);
    }

    @Override
    public void setLocalRevision(long baseRevision) {
        this.localStore.putLocal(baseRevision);
        this.localStore.putShared(baseRevision);
    }

    @Override
    public void advanceSharedRevision(long amount) {
        this.sharedStore.incrementLocal(amount);
        this.localStore.addShared(amount);
    }

    @Override
    public DataVersionId getCurrentRevision() {
        // Example: a shared value of 5 and a base revision of 100 give version 105. With no shared
        // value set, the result is 100.
        return ModelFactory.dataVersionIdOf(localStore.getShared().orElse(0L) + context.getBaseRevision());
    }

    @Override
    public void verify() {
        // The ahead check runs first, so when both checks fail, DataOutOfSyncException is thrown.
        // Example: current 12 with local 10 throws, and current 10 with local 10 passes.
        this.assertNotAhead(context.getCurrentData(), this.getLocalState());
        this.assertEqual(this.getSharedState(), this.expected);
    }

    @Override
    public DataVersionId getLocalState() {
        return readState(localStore::getLocal);
    }

    @Override
    public DataVersionId getSharedState() {
        return readState(localStore::getShared);
    }

    @Override
    public InfoDTO.StoreDTO.DetectDataChanges getDetectDataChanges() {
        return context.getDetectDataChanges();
    }

    private void assertNotAhead(DataVersionId current, DataVersionId base) {
        // If either side is IGNORE, the comparison is skipped.
        if (isKnown(current) && isKnown(base)) {
            if (current.asLong() > base.asLong()) {
                throw new DataOutOfSyncException();
            }
        }
    }

    private void assertEqual(DataVersionId expected, DataVersionId given) {
        if (isKnown(given) && isKnown(expected)) {
            if (!Objects.equals(given, expected)) {
                throw new NodePairException(given, expected);
            }
        }
    }

    private boolean isKnown(DataVersionId version) {
        // The IGNORE marker stands for a version that is not known and is never compared
        return !Objects.equals(version, ModelFactory.IGNORE);
    }

    private DataVersionId readState(Supplier<OptionalLong> source) {
        var result = source.get();
        if (result.isPresent()) {
            return ModelFactory.dataVersionIdOf(result.getAsLong());
        }
        // An empty value becomes IGNORE, so a slot that was never set cannot fail either check.
        return ModelFactory.IGNORE;
    }
}
