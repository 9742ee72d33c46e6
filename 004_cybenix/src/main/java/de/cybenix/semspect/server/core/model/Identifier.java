/*
 * Defines the string-valued identifier type, with numeric parsing helpers and static prefix and
 * suffix tests on the string form.
 */
package de.cybenix.semspect.server.core.model;

import java.util.function.Function;

/**
 * Identifies any resource.
 */
public interface Identifier extends Comparable<Identifier> {
    String asString();

    /**
     * Throws NumberFormatException when the string is not a decimal long, for example "12a".
     */
    default long asLong() {
        return Long.parseLong(asString());
    }

    /**
     * Lets callers turn a parse failure into their own exception type: the NumberFormatException
     * is passed to exceptionProvider, and whatever it returns is thrown.
     */
    default <E extends Throwable> long asLongOrThrow(Function<NumberFormatException, E> exceptionProvider) throws E {
        try {
            return asLong();
        } catch (NumberFormatException exception) {
            throw exceptionProvider.apply(exception);
        }
    }

    static boolean startsWith(Identifier id, String prefix) {
        return id.asString().startsWith(prefix);
    }

    static boolean endsWith(Identifier id, String postfix) {
        return id.asString().endsWith(postfix);
    }
}
