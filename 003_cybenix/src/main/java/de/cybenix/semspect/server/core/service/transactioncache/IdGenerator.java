/*
 * Generates identifiers by appending an increasing counter to a fixed prefix, skipping any value
 * that the collision check reports as already taken.
 */
package de.cybenix.semspect.server.core.service.transactioncache;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public class IdGenerator {

    private final AtomicLong counter;
    private final String prefix;
    private final Predicate<Identifier> collisionCheck;

    public IdGenerator(AtomicLong counter, String prefix, Predicate<Identifier> collisionCheck) {
        this.counter = counter;
        this.prefix = prefix;
        this.collisionCheck = collisionCheck;
    }

    public static IdGenerator create(String prefix, Predicate<Identifier> collisionCheck) {
        return new IdGenerator(new AtomicLong(), prefix, collisionCheck);
    }

    /**
     * The loop returns only once the check passes. With prefix P and counter 0, if P0 is taken the
     * counter moves on and P1 is returned, leaving the counter at 2.
     */
    public Identifier next() {
        while (true) {
            var nextId = ModelFactory.identifierOf(prefix + counter.getAndIncrement());
            if (!collisionCheck.test(nextId))
                return nextId;
        }
    }
}
