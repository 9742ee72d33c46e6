/*
 * Counts namespace prefix declarations reported by an RDF4J parser into a map that the caller
 * supplies and reads afterwards.
 */
package de.cybenix.rdf.split;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.eclipse.rdf4j.rio.helpers.AbstractRDFHandler;

class NamespaceCountingHandler extends AbstractRDFHandler {
    final Map namespaceCounts;

    final TurtleSource owner;

    NamespaceCountingHandler(TurtleSource owner, Map namespaceCounts) {
        this.owner = owner;
        this.namespaceCounts = namespaceCounts;
    }

    /**
     * computeIfAbsent first stores 0 and computeIfPresent then adds 1, so the first declaration of
     * a prefix leaves 1 and a second one leaves 2.
     */
    public void handleNamespace(String prefix, String uri) {
        namespaceCounts.computeIfAbsent(prefix, (Function<String, Long>) p -> 0L);
        namespaceCounts.computeIfPresent(prefix, (BiFunction<String, Long, Long>) (p, count) -> count + 1L);
    }
}
