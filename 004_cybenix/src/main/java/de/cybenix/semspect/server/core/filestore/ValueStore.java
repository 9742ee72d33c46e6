/*
 * Holds one persisted value that can be replaced, read, cleared and version-checked.
 */
package de.cybenix.semspect.server.core.filestore;

public interface ValueStore<T> extends Migratable {

    void set(T object);

    T get();

    void clear();
}
