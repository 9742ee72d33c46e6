/*
 * Shortens IRIs by replacing the longest known namespace prefix with its short name and a colon,
 * and offers this as a KeyMapper. The trie is filled once in the constructor and only read
 * afterwards.
 */
package de.cybenix.semspect.server.backend.rdf.filter;

import de.cybenix.semspect.server.core.registry.KeyMapper;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.trie.PatriciaTrie;

public class IriPrefixMapper implements KeyMapper {
    private final PatriciaTrie<String> prefixes = new PatriciaTrie<>();

    public IriPrefixMapper(Map<String, String> prefixMap) {
        prefixMap.forEach((prefix, ns) -> prefixes.put(prefix, ns + ":"));
    }

    public String shorten(String iri) {
        var prefixOpt = longestPrefix(prefixes, iri);
        if (!prefixOpt.isPresent()) {
            return iri;
        }
        String prefix = prefixOpt.get();
        String shortForm = prefixes.get(prefix);
        return shortForm + iri.substring(prefix.length());
    }

    // Longest key of the trie that is a prefix of the given IRI.
    public static java.util.Optional<String> longestPrefix(PatriciaTrie<String> prefixes, String iri) {
        String prefix = "";
        for (int i = 0; i < iri.length(); i++) {
            String key = iri.substring(0, i + 1);
            if (prefixes.containsKey(key)) {
                prefix = key;
            }
        }
        if (prefix.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(prefix);
    }

    @Override
    public String apply(String iri) {
        return shorten(iri);
    }
}
