/*
 * Computes a fixpoint. Input facts are queued first. Each dequeued fact passes through the
 * RuleApplier, whose derived facts join the queue, until the queue is empty. The store collects
 * every fact and is returned. The loop ends because the applier derives nothing for facts already
 * stored.
 */
package de.cybenix.inference;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Closure<C extends FactStore<A>, A> {

    private final BlockingQueue<A> queue = new LinkedBlockingQueue<>();
    private final C store;
    private final Iterator<? extends A> input;
    private final RuleApplier<C, A> applier;

    public Closure(final Iterator<? extends A> input,
                   final Collection<? extends RuleFunction<C, A>> rules,
                   final C store) {
        this.store = store;
        this.input = input;
        this.applier = new RuleApplier<>(rules, this.store);
    }

    private void enqueueAll(final Iterator<? extends A> fact) {
        fact.forEachRemaining(queue::add);
    }

    public C run() {
        enqueueAll(input);
        // remove cannot fail here, because isEmpty was checked just before on this single thread.
        while (!queue.isEmpty()) {
            final Collection<A> result = applier.expand(queue.remove());
            queue.addAll(result);
        }
        return store;
    }

    public C getStore() {
        return store;
    }
}
