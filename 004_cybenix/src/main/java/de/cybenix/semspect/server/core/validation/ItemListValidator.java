/*
 * Runs a check on a value extracted from each list element and goes through the whole list before
 * reporting. Each element whose check throws ConfigurationException is recorded under the name
 * prefix[index]suffix, together with its extracted value. All recorded elements are then thrown
 * together in one MultiValidationException.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.error.MultiValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class ItemListValidator<T, V> implements Check {
    private final String message;
    private final String itemPrefix;
    private final String itemSuffix;
    private final List<T> items;
    private final Function<T, V> extractor;
    private final Function<V, Check> itemValidator;

    public ItemListValidator(String message, String itemPrefix, String itemSuffix, List<T> items, Function<T, V> extractor, Function<V, Check> itemValidator) {
        this.message = message;
        this.itemPrefix = itemPrefix;
        this.itemSuffix = itemSuffix;
        this.items = items;
        this.extractor = extractor;
        this.itemValidator = itemValidator;
    }

    @Override
    public void verify() {
        var names = new ArrayList<String>();
        var values = new ArrayList<V>();
        for (int index = 0; index < items.size(); index++) {
            T item = items.get(index);
            var value = extractor.apply(item);
            try {
                // Only ConfigurationException is caught, so any other runtime exception from a
                // check escapes at once. The caught exception's own message is not kept.
                itemValidator.apply(value).verify();
            } catch (ConfigurationException e) {
                names.add(itemPrefix + "[" + index + "]" + itemSuffix);
                values.add(value);
            }
        }
        if (!values.isEmpty()) {

            throw new MultiValidationException(message, names, values);
        }
    }

}
