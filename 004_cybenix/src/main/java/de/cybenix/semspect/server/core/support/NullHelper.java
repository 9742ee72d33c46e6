package de.cybenix.semspect.server.core.support;

/**
 * Provides a null value typed as {@link Void}.
 */
public class NullHelper {

    /**
     * The only value of type Void is null; this lets Void-typed code return it explicitly.
     */
    public static Void nullValue() {
        return null;
    }
}
