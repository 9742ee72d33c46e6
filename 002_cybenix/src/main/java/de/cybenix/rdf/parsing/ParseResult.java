/*
 * Holds one task's outcome: the source label, the namespaces it collected and, when parsing
 * failed, the exception. The two-argument constructor leaves error null, which getError reports as
 * an empty Optional.
 */
package de.cybenix.rdf.parsing;

import java.util.Map;
import java.util.Optional;

public class ParseResult {
    private final String sourceName;
    private final Map<String, String> namespaces;
    private Exception error = null;

    public ParseResult(String sourceName, Map<String, String> namespaces) {
        this.sourceName = sourceName;
        this.namespaces = namespaces;
    }

    public ParseResult(String sourceName, Map<String, String> namespaces, Exception error) {
        this.sourceName = sourceName;
        this.namespaces = namespaces;
        this.error = error;
    }

    public Map<String, String> getNamespaces() {
        return namespaces;
    }

    public Optional<Exception> getError() {
        return Optional.ofNullable(error);
    }

    public String getSourceName() {
        return sourceName;
    }
}
