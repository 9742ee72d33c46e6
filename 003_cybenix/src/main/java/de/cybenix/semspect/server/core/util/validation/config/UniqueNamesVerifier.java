/*
 * Rejects a server configuration in which two items taken from it share a name. A getter picks the
 * list, a second getter reads each item's name, and a factory builds the exception from the list
 * of repeated names, so callers choose the message.
 */
package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.semspect.server.core.exception.ConfigurationErrorException;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Configuration;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class UniqueNamesVerifier<T> implements ConfigurationVerifier {

    private final Function<Configuration, List<T>> itemsGetter;
    private final Function<T, String> nameGetter;
    private final Function<List<String>, ConfigurationErrorException> errorFactory;

    public UniqueNamesVerifier(Function<Configuration, List<T>> itemsGetter, Function<T, String> nameGetter, Function<List<String>, ConfigurationErrorException> errorFactory) {
        this.itemsGetter = itemsGetter;
        this.nameGetter = nameGetter;
        this.errorFactory = errorFactory;
    }

    public void checkUnique(Configuration configuration) {
        // Names are counted per value: users alice, bob, alice give {alice=2, bob=1}, so the list
        // is [alice]; each repeated name appears once however often it occurs.
        List<String> duplicates = itemsGetter.apply(configuration)
                .stream()
                .collect(Collectors.groupingBy(
                        nameGetter,
                        Collectors.counting()
                ))
                .entrySet()
                .stream()
                .filter(entry -> entry.getValue() > 1)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
        if (!duplicates.isEmpty()) {
            // The order of names in the list follows the grouping map, not the input order.
            throw errorFactory.apply(duplicates);
        }
    }

    @Override
    public void verify(Object argument) {
        checkUnique((Configuration) argument);
    }

}
