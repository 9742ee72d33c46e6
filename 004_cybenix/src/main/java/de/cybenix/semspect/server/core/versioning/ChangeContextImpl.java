/*
 * Holds two suppliers and a fixed change detection setting. Each getter call invokes its supplier
 * again, so the current data version and base revision reflect the supplier's state at call time,
 * not at construction.
 */
package de.cybenix.semspect.server.core.versioning;

import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;

import java.util.function.Supplier;

/**
 * A change context that reads the current data version and the base revision from suppliers.
 */
public class ChangeContextImpl implements ChangeContext {
    private final Supplier<DataVersionId> currentSupplier;
    private final Supplier<Long> revisionSupplier;
    /**
     * Returned as given, and unlike the other two values it never changes after construction.
     */
    final InfoDTO.StoreDTO.DetectDataChanges changes;

    ChangeContextImpl(Supplier<DataVersionId> currentSupplier, Supplier<Long> revisionSupplier, InfoDTO.StoreDTO.DetectDataChanges changes) {
        this.currentSupplier = currentSupplier;
        this.revisionSupplier = revisionSupplier;
        this.changes = changes;
    }

    public static ChangeContextImpl of(Supplier<DataVersionId> currentSupplier, Supplier<Long> revisionSupplier, InfoDTO.StoreDTO.DetectDataChanges changes) {
        return new ChangeContextImpl(currentSupplier, revisionSupplier, changes);
    }

    @Override
    public InfoDTO.StoreDTO.DetectDataChanges getDetectDataChanges() {
        return this.changes;
    }

    @Override
    public DataVersionId getCurrentData() {
        return this.currentSupplier.get();
    }

    @Override
    public long getBaseRevision() {
        // The supplied Long is unboxed here, so a supplier returning null makes this throw
        // NullPointerException.
        return this.revisionSupplier.get();
    }
}
