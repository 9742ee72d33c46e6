/*
 * Tallies namespace declarations per prefix into the caller's map.
 */
package de.cybenix.rdf.partition;

import java.util.Map;

import org.eclipse.rdf4j.rio.helpers.AbstractRDFHandler;

class NamespaceCounter extends AbstractRDFHandler
{

	final Map counts;
	final TurtleFile owner;

	NamespaceCounter(TurtleFile owner, Map counts) {
		super();
		this.owner = owner;
		this.counts = counts;
	}

	public void handleNamespace(String prefix, String uri) {
		// A new prefix first gets 0, and the increment then makes it 1; each redeclaration pushes
		// it above 1.
		counts.computeIfAbsent(prefix, (k) -> 0L);
		counts.computeIfPresent(prefix, (k, v) -> (Long) v + 1L);
	}
}
