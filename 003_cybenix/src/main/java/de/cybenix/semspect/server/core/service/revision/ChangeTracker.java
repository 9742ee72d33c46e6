/*
 * Derives revision numbers from a Counter and a revision source, and checks them against a
 * persisted revision. The Counter holds a counter and a baseline. currentRevision adds the
 * source's live count to the baseline. verify compares the source's latest revision with the
 * counter, then the baseline with the persisted revision. Absent values map to
 * ModelFactory.IGNORE, and both checks are skipped when either side is IGNORE.
 */
package de.cybenix.semspect.server.core.service.revision;

import de.cybenix.semspect.server.core.exception.ModelPairException;
import de.cybenix.semspect.server.core.exception.StaleRevisionException;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.model.Revision;
import de.cybenix.semspect.server.core.model.ModelFactory;

import java.util.Objects;
import java.util.OptionalLong;
import java.util.function.Supplier;

public class ChangeTracker implements ChangeSource {

    private final Counter counters;
    private final CounterStore store;
    private final RevisionSource source;
    private final Revision persisted;

    ChangeTracker(Counter counters, CounterStore store, RevisionSource source, Revision persisted) {
        this.counters = counters;
        this.store = store;
        this.source = source;
        this.persisted = persisted;
    }

    public static ChangeTracker create(Counter counter, CounterStore counters, RevisionSource source, Revision persisted) {
        return new ChangeTracker(counter, counters, source, persisted);
    }

    @Override
    public void applyIncrement(long revisionNo) {
        // Both values are set to the same number, so right after this call counterRevision and
        // storedRevision agree.
        counters.setCounter(revisionNo);
        counters.setBaseline(revisionNo);
    }

    @Override
    public void applyDecrement(long rawCount) {
        // Adds rawCount to every counter in store, then to this tracker's Counter. With a
        // CounterView, that second step raises the baseline entry, not the counter.
        store.incrementAll(rawCount);
        counters.addCounter(rawCount);
    }

    @Override
    public Revision currentRevision() {
        // A missing baseline counts as 0, so a baseline of 5 and a source count of 3 give revision
        // 8.
        long baseline = counters.getBaseline().orElse(0L);
        long rawRevisionNo = baseline + source.currentCount();
        return ModelFactory.ignoreOf(rawRevisionNo);
    }

    @Override
    public void verify() {
        // Order is checked first, so a stale counter is reported before any baseline mismatch. For
        // example, latest 7 against counter 5 throws, while latest 5 against counter 7 passes.
        checkOrder(source.latestRevision(), counterRevision());
        checkEquality(storedRevision(), persisted);
    }

    @Override
    public Revision counterRevision() {
        return revisionOf(counters::getCounter);
    }

    @Override
    public Revision storedRevision() {
        return revisionOf(counters::getBaseline);
    }

    @Override
    public InfoDTO.StoreDTO.DetectDataChanges changeInfo() {
        return source.detectChanges();
    }

    private void checkOrder(Revision latest, Revision counter) {
        if (isKnown(latest) && isKnown(counter) && latest.getRevision() > counter.getRevision()) {
            throw new StaleRevisionException();
        }
    }

    private void checkEquality(Revision counterRevision, Revision datastoreRevision) {
        if (isKnown(datastoreRevision) && isKnown(counterRevision) && !Objects.equals(datastoreRevision, counterRevision)) {
            throw new ModelPairException(datastoreRevision, counterRevision);
        }
    }

    private boolean isKnown(Revision revision) {
        return !Objects.equals(revision, ModelFactory.IGNORE);
    }

    private Revision revisionOf(Supplier<OptionalLong> getRevision) {
        var rawRevisionNo = getRevision.get();
        if (rawRevisionNo.isPresent()) {
            return ModelFactory.ignoreOf(rawRevisionNo.getAsLong());
        } else {
            return ModelFactory.IGNORE;
        }
    }
}
