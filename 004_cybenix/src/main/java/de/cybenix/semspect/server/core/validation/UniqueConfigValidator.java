/*
 * Extracts a list from a server Configuration and counts entries per string key. If any key occurs
 * more than once, it throws the exception that the caller's factory builds from the list of
 * duplicated keys. This lets each use supply its own message.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Configuration;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class UniqueConfigValidator<T> implements ConfigurationValidator {
    private final Function<Configuration, List<T>> extractor;
    private final Function<T, String> keyExtractor; // The field to check for uniqueness (e.g., User::getUser)
    private final Function<List<String>, ConfigurationException> exceptionFactory; // Customizable exception

    public UniqueConfigValidator(
            Function<Configuration, List<T>> extractor,
            Function<T, String> keyExtractor,
            Function<List<String>, ConfigurationException> exceptionFactory) {
        this.extractor = extractor;
        this.keyExtractor = keyExtractor;
        this.exceptionFactory = exceptionFactory;
    }

    public void checkUnique(Configuration configuration) {
        // Each duplicated key is listed once, in HashMap order rather than list order: for
        // example, users alice, bob, alice give [alice]. A null key makes groupingBy throw
        // NullPointerException.
        List<String> duplicateKeys = extractor.apply(configuration).stream()
                .collect(Collectors.groupingBy(keyExtractor, Collectors.counting()))
                .entrySet().stream()
                .filter(entry -> entry.getValue() > 1)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());

        if (!duplicateKeys.isEmpty()) {
            throw exceptionFactory.apply(duplicateKeys);
        }
    }

    @Override
    public void verify(Object obj) {
        checkUnique((Configuration) obj);
    }
}
