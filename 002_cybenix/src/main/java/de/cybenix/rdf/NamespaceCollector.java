/*
 * Collects each prefix-to-namespace pair that an RDF4J parser reports into a bidirectional map the
 * caller supplies and keeps reading afterwards.
 */
package de.cybenix.rdf;

import org.eclipse.collections.impl.bimap.mutable.HashBiMap;
import org.eclipse.rdf4j.rio.helpers.AbstractRDFHandler;

class NamespaceCollector extends AbstractRDFHandler {

    final HashBiMap<String, String> prefixMap;

    NamespaceCollector(HashBiMap<String, String> prefixMap) {
        this.prefixMap = prefixMap;
    }

    @Override
    public void handleNamespace(String prefix, String uri) {
        prefixMap.put(prefix, uri);
    }
}
