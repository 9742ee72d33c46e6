/*
 * Finds items whose derived keys collide and reports every colliding item at once. The keys are
 * grouped first; then the list is walked in order to build an indexed path and collect the key of
 * each duplicate. The result is a single ConfigurationListException carrying all paths and values.
 */
package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.semspect.server.core.exception.ConfigurationListException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class DuplicateVerifier<T, V> implements Verifier {

    private final String name;
    private final String prefix;
    private final String suffix;
    private final List<T> items;
    private final Function<T, V> keyFunction;

    public DuplicateVerifier(String name, String prefix, String suffix, List<T> items, Function<T, V> keyFunction) {
        this.name = name;
        this.prefix = prefix;
        this.suffix = suffix;
        this.items = items;
        this.keyFunction = keyFunction;
    }

    @Override
    public void verify() {
        // With keys [a, b, a] the groups are {a=[0,2], b=[1]}, so only group a survives and
        // duplicateKeys is {a}. groupingBy rejects a null key with a NullPointerException.
        Set<V> duplicateKeys = items.stream()
                .collect(Collectors.groupingBy(keyFunction))
                .values()
                .stream()
                .filter(list -> list.size() > 1)
                .collect(Collectors.toList())
                .stream()
                .flatMap(List::stream)
                .map(keyFunction)
                .collect(Collectors.toSet());
        if (!duplicateKeys.isEmpty()) {
            List<String> pathsToErrors = new ArrayList<>();
            List<Object> errorValues = new ArrayList<>();
            // The key function runs a second time per item here, so it must return equal keys for
            // the same item.
            for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
                T item = items.get(itemIndex);
                V key = keyFunction.apply(item);
                if (duplicateKeys.contains(key)) {
                    // For prefix "users", suffix ".name" and the keys above this adds
                    // users[0].name and users[2].name, both with value a.
                    pathsToErrors.add(prefix + "[" + itemIndex + "]" + suffix);
                    errorValues.add(key);
                }
            }
            // Thrown only when a duplicate exists, so a list with unique keys or an empty list
            // passes.
            throw new ConfigurationListException(name, pathsToErrors, errorValues);
        }
    }
}
