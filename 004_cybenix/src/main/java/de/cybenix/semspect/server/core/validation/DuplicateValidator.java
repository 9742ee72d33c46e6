/*
 * Finds list items that share a key and reports all of them by list position in one
 * MultiValidationException. Items are first grouped by key to learn which keys occur more than
 * once. A second pass over the list, in order, then names each item carrying such a key as
 * prefix[index]suffix and pairs it with its key.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.MultiValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class DuplicateValidator<T, V> implements Check {
    private final String message;
    private final String itemPrefix;
    private final String itemSuffix;
    private final List<T> items;
    private final Function<T, V> keyExtractor;

    public DuplicateValidator(String message, String itemPrefix, String itemSuffix, List<T> values, Function<T, V> getter) {
        this.message = message;
        this.itemPrefix = itemPrefix;
        this.itemSuffix = itemSuffix;
        this.items = values;
        this.keyExtractor = getter;
    }

    @Override
    public void verify() {
        // A null key makes groupingBy throw NullPointerException before any message is built.
        var duplicates = items
                .stream()
                .collect(Collectors.groupingBy(keyExtractor))
                .values()
                .stream()
                .filter(list -> list.size() > 1)
                .toList();

        // Each duplicated key appears once in this set. Later membership tests use the key's
        // equals and hashCode.
        var flattenedDuplicates = duplicates.stream().flatMap(List::stream)
                .map(keyExtractor)
                .collect(Collectors.toSet());

        if (!flattenedDuplicates.isEmpty()) {
            var names = new ArrayList<String>();
            var values = new ArrayList<V>();

            // For example, keys [a, b, a] with prefix users and suffix .name give the names
            // users[0].name and users[2].name, with values [a, a].
            for (int i = 0; i < items.size(); i++) {
                T item = items.get(i);
                var value = keyExtractor.apply(item);

                if (flattenedDuplicates.contains(value)) {
                    names.add(itemPrefix + "[" + i + "]" + itemSuffix);
                    values.add(value);
                }
            }
            throw new MultiValidationException(message, names, values);
        }
    }
}
