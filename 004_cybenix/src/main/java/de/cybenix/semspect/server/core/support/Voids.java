package de.cybenix.semspect.server.core.support;

/**
 * The only value of type Void, for visitors and responses that return nothing.
 */
public final class Voids {

    private Voids() {
    }

    public static Void none() {
        return null;
    }
}
