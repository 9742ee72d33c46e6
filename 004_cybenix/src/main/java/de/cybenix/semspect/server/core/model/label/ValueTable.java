package de.cybenix.semspect.server.core.model.label;

import de.cybenix.semspect.server.core.model.Keyword;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Label values per object and language.
 */
public class ValueTable<T> {

    private final Map<Object, Map<Keyword, Set<String>>> values = new HashMap<>();

    /**
     * @return the values of the object in the language, empty if there are none.
     */
    public Set<String> getValues(Object object, Keyword language) {
        Map<Keyword, Set<String>> byLanguage = values.get(object);
        if (byLanguage == null) {
            return Set.of();
        }
        return byLanguage.getOrDefault(language, Set.of());
    }

    public void setValues(Object object, Keyword language, Set<String> labels) {
        values.computeIfAbsent(object, o -> new HashMap<>()).put(language, labels);
    }

    /**
     * @return the values of the object by language, null if none were stored.
     */
    public Map<Keyword, Set<String>> valuesOf(T object) {
        return values.get(object);
    }

    /**
     * Drops the values of the object in every language.
     */
    public void removeValues(Object object) {
        values.remove(object);
    }
}
