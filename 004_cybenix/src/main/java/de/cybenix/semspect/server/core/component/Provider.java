package de.cybenix.semspect.server.core.component;

/**
 * A component provider returns a specific provideable (or module)
 * designed to be provided as a component.
 *
 * @param <T> the specific type of provideable returned by this provider
 */
public interface Provider<T extends Module> {

    /**
     * Provides the instance of the provideable
     *
     * @return the instance of the provideable
     */
    T provide();
}
