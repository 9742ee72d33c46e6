/*
 * Computes a closure. All source items are queued, each dequeued item goes through the Expander,
 * and its derived items are queued in turn. Once the rules stop producing items the store lacks,
 * the queue drains and the store is returned.
 */
package de.cybenix.engine;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class FixpointRunner<C extends ItemSet<A>, A> {
    private final BlockingQueue<A> queue = new LinkedBlockingQueue<>();
    private final C store;
    private final Iterator<? extends A> source;
    private final Expander<C, A> expander;

    public FixpointRunner(Iterator<? extends A> source, Collection<? extends Rule<C, A>> rules, C store) {
        this.store = store;
        this.source = source;
        this.expander = new Expander<>(rules, this.store);
    }

    private void enqueueAll(Iterator<? extends A> input) {
        input.forEachRemaining(queue::add);
    }

    /**
     * Consumes the source iterator, so a second call finds nothing new and returns the store
     * unchanged.
     */
    public C run() {
        enqueueAll(source);
        while (!queue.isEmpty()) {
            Collection<A> p = expander.expand(queue.remove());
            queue.addAll(p);
        }
        return store;
    }

    public C getStore() {
        return store;
    }
}
