/*
 * Bundles several SemspectExceptions from initialization into one unchecked exception whose
 * message lists each reason; the list is kept as passed.
 */
package de.cybenix.semspect.server.core.exception;

import java.util.List;
import java.util.stream.Collectors;

@SuppressWarnings({"WeakerAccess", "unused"})
public class InitializationFailedException extends RuntimeException {

    private final List<SemspectException> causes;

    public InitializationFailedException(List<SemspectException> reasons) {
        super("Multiple issues occurred during initialization. Reasons:\n" + formatCauses(reasons));
        this.causes = reasons;
    }

    // Each message becomes a tab-indented line, so reasons a and b give "Reasons:\n\ta\n\tb". A
    // null message prints as null, and an empty list leaves only the header.
    private static String formatCauses(List<SemspectException> reasons) {
        return reasons.stream().map(Throwable::getMessage).map(message -> "\t" + message).collect(Collectors.joining("\n"));
    }

    public List<SemspectException> getCauses() {
        return causes;
    }
}
