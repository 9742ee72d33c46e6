/*
 * Gathers several SemspectExceptions from initialization into one unchecked exception, whose
 * message lists each issue on its own tab-indented line after a header.
 */
package de.cybenix.semspect.server.core.error;

import java.util.List;
import java.util.stream.Collectors;

public class InitializationException extends RuntimeException {

    private final List<SemspectException> issues;

    public InitializationException(List<SemspectException> issues) {
        super("Multiple issues occurred during initialization. Reasons:\n" + formatIssues(issues));
        this.issues = issues;
    }

    /**
     * Example: messages "a" and "b" give "\ta\n\tb"; an empty list leaves only the header.
     */
    private static String formatIssues(List<SemspectException> issues) {
        return issues.stream()
            .map(Throwable::getMessage)
            .map(msg -> "\t" + msg)
            .collect(Collectors.joining("\n"));
    }

    public List<SemspectException> getIssues() {
        return issues;
    }
}
