/*
 * Shortens full URIs to "prefix:rest" form, using a Patricia trie keyed by namespace URI. The trie
 * holds the prefix with its colon already added, and the longest matching namespace is the one
 * that gets replaced.
 */
package de.cybenix.semspect.server.backend.rdf.store;

import de.cybenix.semspect.server.core.service.query.StringMapper;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.trie.PatriciaTrie;

public class PrefixMapper implements StringMapper {

    private final PatriciaTrie<String> trie;

    public PrefixMapper(Map<String, String> prefixes) {
        trie = new PatriciaTrie<>();
        // The colon is stored with the prefix so shorten can simply join the prefix and the rest
        // of the URI.
        prefixes.forEach((uri, prefix) -> trie.put(uri, prefix + ":"));
    }

    public String shorten(String uri) {
        // Example: with key "abc" mapped to "p:", the URI "abcX" matches "abc" and becomes "p:X".
        // A URI with no matching key comes back unchanged.
        Optional<String> found = longestPrefix(trie, uri);
        if (found.isEmpty()) {
            return uri;
        }
        String prefix = found.get();
        return trie.get(prefix) + uri.substring(prefix.length());
    }

    public static Optional<String> longestPrefix(PatriciaTrie<String> trie, String s) {
        // Every leading substring is tried, from the shortest up, and the last hit is kept, so the
        // longest registered prefix wins.
        String current = "";
        for (int i=0; i<s.length(); i++) {
            String nextPrefix = s.substring(0, i + 1);
            if (trie.containsKey(nextPrefix)) {
                current = nextPrefix;
            }
        }
        if (current.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(current);
    }

    @Override
    public Object apply(Object value) {
        // Non-String values throw ClassCastException.
        return shorten((String) value);
    }

}
