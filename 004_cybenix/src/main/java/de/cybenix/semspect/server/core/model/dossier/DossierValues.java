/*
 * Multi-valued store that maps each DossierProperty to its values, grouped by value class and kept
 * sorted. add files each value under its property and under the canonical class name of its
 * runtime type. The read methods flatten those groups back into one sequence. The single-value
 * helpers build on getValues and fail when a property holds more than one value.
 */
package de.cybenix.semspect.server.core.model.dossier;

import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.error.InternalRuntimeException;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DossierValues {

    /**
     * The inner TreeMap is keyed by class name, and each TreeSet holds that class's values in
     * natural order. Values of one class must therefore be mutually comparable, and equal values
     * collapse into one.
     */
    private final Map<DossierProperty, TreeMap<String, TreeSet<Object>>> values = CollectionUtils.newMap();

    public void add(DossierProperty property, Object value) {
        // Grouping by class keeps values such as Integer and String out of the same TreeSet, where
        // comparing them would throw. The value must be non-null because its class is read.
        String key = value.getClass().getCanonicalName();
        // compute creates the property's group map on first use and otherwise reuses it.
        values.compute(property, (k, existingValues) -> {
            if (existingValues == null) {
                existingValues = new TreeMap<>();
            }

            CollectionUtils.putIntoCollection(key, value, existingValues, TreeSet::new);

            return existingValues;
        });
    }


    public void addAll(DossierProperty definition, Collection<?> values) {
        values.forEach(o -> this.add(definition, o));
    }


    public Collection<Object> getValues(DossierProperty dossierProperty) {
        // An unknown property yields an empty list. Values are ordered by class name, then
        // naturally within a class: adding 3, "b", 1 gives [1, 3, b].
        return values
                .getOrDefault(dossierProperty, new TreeMap<>())
                .values()
                .stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Returns a lazy stream in the same order as getValues; the mapping runs only when the stream
     * is consumed.
     */
    public <T> Stream<T> mapValues(DossierProperty dossierProperty, Function<Object, T> mapping) {
        return values
                .getOrDefault(dossierProperty, new TreeMap<>())
                .values()
                .stream()
                .flatMap(Collection::stream)
                .map(mapping);
    }


    public Optional<Object> getSingleValue(DossierProperty dossierProperty) {
        Collection<Object> values = getValues(dossierProperty);

        // Equal values were already merged on add, so adding the same value twice still counts as
        // a single value here.
        if (values.size() > 1) {
            throw new InternalRuntimeException(String.format("Found multiple values for key %s. But should be singleton", dossierProperty));
        }

        if (values.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(values.iterator().next());
    }

    public Optional<String> getSingleString(DossierProperty dossierProperty) {
        return getSingleValue(dossierProperty).map(Object::toString);
    }

    public <O> Optional<O> getSingleMapped(DossierProperty dossierProperty, Function<Object, O> mapping) {
        return getSingleValue(dossierProperty).map(mapping);
    }

    public Stream<String> streamStrings(DossierProperty dossierProperty, KeyMapper keyMapper) {
        // Object-id values are passed through keyMapper as strings; all other values are converted
        // with toString.
        if (dossierProperty.isObjectId()) {
            return mapValues(dossierProperty, o -> keyMapper.apply(o.toString()));
        }

        return mapValues(dossierProperty, Object::toString);
    }

}
