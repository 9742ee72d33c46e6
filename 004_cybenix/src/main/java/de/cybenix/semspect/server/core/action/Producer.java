package de.cybenix.semspect.server.core.action;

/**
 * A function that does not accept any argument and produces an object of some type.
 *
 * @param <T> the result type
 */
public interface Producer<T>
{
    /**
     * Takes no input, so any state it needs must come from the implementation.
     */
    T produce();
}
