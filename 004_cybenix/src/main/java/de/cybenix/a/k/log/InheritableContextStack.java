package de.cybenix.a.k.log;

import java.util.ArrayDeque;
import java.util.Deque;

class InheritableContextStack extends InheritableThreadLocal<Deque<Logger2>> {

    protected Deque<Logger2> createStack() {
        return new ArrayDeque<>();
    }

    protected Deque<Logger2> copyStack(Deque<Logger2> parentValue) {
        // Provide copy of parent
        return new ArrayDeque<>(parentValue);
    }

    /**
     * Runs when a thread is created; later pushes or pops in either thread do not affect the
     * other.
     */
    @Override
    protected Deque<Logger2> childValue(Deque<Logger2> parentValue) {
        // Child threads get their own copy of the parent's stack
        return copyStack(parentValue);
    }

    @Override
    protected Deque<Logger2> initialValue() {
        // Each thread starts with an empty stack on its first get().
        return createStack();
    }
}
