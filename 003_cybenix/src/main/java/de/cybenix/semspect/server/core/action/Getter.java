/*
 * Generic supplier-style interface with a single no-argument get method.
 */
package de.cybenix.semspect.server.core.action;

public interface Getter<T> {

    T get();
}
