/*
 * Collects every namespace declaration an RDF4J parser reports into the given bidirectional map,
 * prefix to IRI; other parse events are ignored.
 */
package de.cybenix.rdf2;

import org.eclipse.collections.impl.bimap.mutable.HashBiMap;
import org.eclipse.rdf4j.rio.helpers.AbstractRDFHandler;

class NamespaceHandler extends AbstractRDFHandler {

	final HashBiMap prefixMap;

	NamespaceHandler(HashBiMap prefixMap) {
		this.prefixMap = prefixMap;
	}

	public void handleNamespace(String prefix, String uri) {
		prefixMap.put(prefix, uri);
	}
}
