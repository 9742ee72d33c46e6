/*
 * Binds a user key to an InMemoryCounterStore so callers can use the Counter methods without
 * passing the key. All methods except addCounter forward to the store's public methods.
 */
package de.cybenix.semspect.server.core.service.revision;

import de.cybenix.semspect.server.core.model.UserIdentifier;

import java.util.OptionalLong;
import java.util.concurrent.atomic.AtomicLong;

class CounterView implements Counter {

    final UserIdentifier key;
    final InMemoryCounterStore owner;

    CounterView(InMemoryCounterStore owner, UserIdentifier key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void setCounter(long value) {
        owner.setCounter(key, value);
    }

    @Override
    public void setBaseline(long revisionNo) {
        owner.setBaseline(key, revisionNo);
    }

    @Override
    public OptionalLong getCounter() {
        return owner.getCounter(key);
    }

    @Override
    public OptionalLong getBaseline() {
        return owner.getBaseline(key);
    }

    @Override
    public void addCounter(long value) {
        // Works on the store's baseline map directly. compute runs atomically per key and starts
        // an absent entry at 0, so adding 4 to it gives 4.
        owner.baselines.compute(key, (k, v) -> {
            if (v == null) {
                v = new AtomicLong();
            }
            v.addAndGet(value);
            return v;
        });
    }
}
