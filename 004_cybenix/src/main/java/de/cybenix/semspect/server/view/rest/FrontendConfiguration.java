/*
 * Holds the property tree bound from the top-level frontend key and hands it out with index-keyed
 * maps turned into lists. getFrontend builds a fresh normalized copy on every call, leaving the
 * bound map as it was stored.
 */
package de.cybenix.semspect.server.view.rest;

import de.cybenix.utils.obfuscation.ObfuscationMarker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ObfuscationMarker
@ConfigurationProperties()
public class FrontendConfiguration {

    @Setter private Map<String, Object> frontend = new HashMap<>();

    private Map<String, Object> normalize(final Map<String, Object> map) {
        final Map<String, Object> result = new HashMap<>();
        for (final Map.Entry<String, Object> entry : map.entrySet()) {
            final Object value = entry.getValue();
            if (value instanceof Map) {
                final Map<?, ?> nested = (Map<?, ?>) value;
                // allMatch is true for an empty map too, so {} becomes an empty list. {"0": a,
                // "1": b} becomes [a, b], while a map with any non-digit key is normalized
                // recursively as a map.
                if (nested.keySet().stream()
                        .allMatch(
                                key -> key instanceof String && ((String) key).matches("\\d+"))) {
                    final List<Object> list = new ArrayList<>();
                    // The list gets one slot per entry, filled by looking up "0", "1" and so on in
                    // order rather than by iterating the map.
                    for (int i = 0; i < nested.size(); i++) {
                        list.add(nested.get(String.valueOf(i)));
                    }
                    result.put(entry.getKey(), list);
                } else {
                    result.put(entry.getKey(), normalize((Map<String, Object>) nested));
                }
            } else {
                result.put(entry.getKey(), value);
            }
        }
        return result;
    }

    public Map<String, Object> getFrontend() {
        return normalize(frontend);
    }
}
