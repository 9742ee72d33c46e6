package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.semspect.server.core.exception.ConfigurationErrorException;
import de.cybenix.semspect.server.core.exception.ConfigurationListException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Checks a list of elements one by one. If at least one of the
 * elements in the list is <strong>not</strong> correct then
 * a {@link ConfigurationListException} is thrown which contains the path
 * and the value of each failing element.
 */
public class ElementwiseVerifier<T, V> implements Verifier {

    private final String name;
    private final String prefix;
    private final String suffix;
    private final List<T> items;
    private final Function<T, V> extractor;
    private final Function<V, Verifier> check;

    public ElementwiseVerifier(String name, String prefix, String suffix, List<T> items, Function<T, V> extractor, Function<V, Verifier> check) {
        this.name = name;
        this.prefix = prefix;
        this.suffix = suffix;
        this.items = items;
        this.extractor = extractor;
        this.check = check;
    }

    @Override
    public void verify() {
        // Every element is checked before anything is thrown, so one exception reports all failing
        // elements.
        List<String> pathsToErrors = new ArrayList<>();
        List<Object> errorValues = new ArrayList<>();
        for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
            T item = items.get(itemIndex);
            V value = extractor.apply(item);
            try {
                // Only ConfigurationErrorException marks an element as failing. Any other
                // exception stops the loop and propagates unchanged.
                check.apply(value).verify();
            } catch (ConfigurationErrorException e) {
                // With prefix "users", index 2 and suffix "->name", this gives "users[2]->name".
                // An empty list always passes.
                pathsToErrors.add(prefix + "[" + itemIndex + "]" + suffix);
                errorValues.add(value);
            }
        }
        if (!errorValues.isEmpty()) {
            throw new ConfigurationListException(name, pathsToErrors, errorValues);
        }
    }

}
