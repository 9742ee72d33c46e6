/*
 * Carries one parse task's outcome back to the batch parser: the source name used in logs, the
 * namespaces it collected, and an optional exception.
 */
package de.cybenix.rdf.parse;

import java.util.Map;
import java.util.Optional;

public class ParseResult
{
    private final Map<String, String> namespaces;
    private final String sourceName;
    private java.lang.Exception error = null;

    public ParseResult(final String sourceName, final Map<String, String> namespaces)
    {
        this.sourceName = sourceName;
        this.namespaces = namespaces;
    }

    public ParseResult(final String sourceName, final Map<String, String> namespaces, final java.lang.Exception error)
    {
        this.sourceName = sourceName;
        this.namespaces = namespaces;
        this.error = error;
    }

    public Map<String, String> getNamespaces()
    {
        return namespaces;
    }

    /**
     * Empty when the two-argument constructor was used, because error then stays null.
     */
    public Optional<java.lang.Exception> getError()
    {
        return Optional.ofNullable(error);
    }

    public String getSourceName()
    {
        return sourceName;
    }
}
