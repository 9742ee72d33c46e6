/*
 * Supplies a null Void for lambdas and visitors that must return Void.
 */
package de.cybenix.semspect.server.core.util;

public class Nothing {

    @SuppressWarnings("squid:S1168")
    public static Void nothing() {
        return null;
    }

}
