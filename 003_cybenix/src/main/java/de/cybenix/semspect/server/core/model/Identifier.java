/*
 * String-backed identifier with ordering, numeric parsing and prefix or suffix tests on its text.
 */
package de.cybenix.semspect.server.core.model;

import java.util.function.Function;

public interface Identifier extends Comparable<Identifier> {

    String asString();

    /**
     * Parses the text as a decimal long; text such as "abc" or out-of-range values throw
     * NumberFormatException.
     */
    default long asLong() {
        return Long.parseLong(asString());
    }


    default <E extends Throwable> long asLongOrThrow(Function<NumberFormatException, E> errorSupplier) {
        try {
            return asLong();
        } catch (NumberFormatException e) {
            // sneakyThrow throws itself; this throw only tells the compiler the branch ends, and
            // the mapped error escapes undeclared.
            throw sneakyThrow(errorSupplier.apply(e));
        }
    }

    static boolean hasPrefix(Identifier identifier, String prefix) {
        return identifier.asString().startsWith(prefix);
    }

    static boolean hasSuffix(Identifier identifier, String suffix) {
        return identifier.asString().endsWith(suffix);
    }

    // Rethrows the given throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
