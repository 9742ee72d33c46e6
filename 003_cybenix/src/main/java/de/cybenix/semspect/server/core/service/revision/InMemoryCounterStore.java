/*
 * Keeps counters and baselines per user in two concurrent maps of AtomicLong. A user with no entry
 * is reported as an empty OptionalLong.
 */
package de.cybenix.semspect.server.core.service.revision;

import de.cybenix.semspect.server.core.model.UserIdentifier;

import java.util.OptionalLong;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class InMemoryCounterStore implements CounterStore {

    private final ConcurrentHashMap<UserIdentifier, AtomicLong> counters = new ConcurrentHashMap<>();
    /**
     * Package-private so that CounterView.addCounter can update baselines in place.
     */
    final ConcurrentHashMap<UserIdentifier, AtomicLong> baselines = new ConcurrentHashMap<>();

    @Override
    public void setCounter(UserIdentifier userId, long value) {
        counters.put(userId, new AtomicLong(value));
    }

    @Override
    public void setBaseline(UserIdentifier userId, long revisionNo) {
        baselines.put(userId, new AtomicLong(revisionNo));
    }

    @Override
    public void incrementAll(long val) {
        // Changes only users that already have a counter. Baselines, and users who were never
        // given a counter, stay as they are.
        counters.forEach((k, v) -> v.addAndGet(val));
    }

    @Override
    public OptionalLong getCounter(UserIdentifier userId) {
        return toOptional(counters.get(userId));
    }

    @Override
    public OptionalLong getBaseline(UserIdentifier userId) {
        return toOptional(baselines.get(userId));
    }

    private OptionalLong toOptional(AtomicLong v) {
        if (v == null) {
            return OptionalLong.empty();
        }
        return OptionalLong.of(v.get());
    }

    @Override
    public Counter counterFor(UserIdentifier userId) {
        // Returns a new view on each call. Views hold no values themselves, so two views for one
        // user see the same entries.
        return new CounterView(this, userId);
    }
}
