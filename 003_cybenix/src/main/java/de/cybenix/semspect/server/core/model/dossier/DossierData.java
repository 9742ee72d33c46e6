/*
 * Multi-valued store mapping each dossier property to its values, grouped by the value's runtime
 * class. add and addAll fill it; getValues and mapValues read all values of one property, first
 * ordered by class name and then by each class's natural order. getSingleValue builds on getValues
 * and enforces at most one value, and getSingleString, mapSingleValue and getStrings are
 * conversions on top of these reads.
 */
package de.cybenix.semspect.server.core.model.dossier;

import de.cybenix.semspect.server.core.exception.UncheckedInitException;
import de.cybenix.semspect.server.core.registry.StringMapper;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DossierData {

    /**
     * Property -> canonical class name -> sorted values; splitting by class lets each TreeSet hold
     * only mutually comparable values.
     */
    private final Map<DossierProperty, TreeMap<String, TreeSet<Object>>> valuesByProperty = CollectionUtils.newMap();

    /**
     * Values must not be null, since their class is read first; a value equal to one already
     * stored for the property is not added again.
     */
    public void add(DossierProperty property, Object value) {
        String valueTypeName = value.getClass().getCanonicalName();
        valuesByProperty.compute(property, (__, map) -> {
            if (map == null) {
                map = new TreeMap<>();
            }
            // Creates the set for a new class name with TreeSet::new, then adds the value.
            CollectionUtils.addToValue(valueTypeName, value, map, TreeSet::new);
            return map;
        });
    }

    public void addAll(DossierProperty property, Collection<?> values) {
        values.forEach(value -> add(property, value));
    }

    public Collection<Object> getValues(DossierProperty property) {
        // An unknown property yields an empty list rather than null.
        return valuesByProperty.getOrDefault(property, new TreeMap<>())
                               .values()
                               .stream()
                               .flatMap(Collection::stream)
                               .collect(Collectors.toList());
    }

    /**
     * Lazy stream over the stored sets; the mapper runs only when the stream is consumed.
     */
    public <T> Stream<T> mapValues(DossierProperty property, Function<Object, T> valueMapper) {
        return valuesByProperty.getOrDefault(property, new TreeMap<>())
                               .values()
                               .stream()
                               .flatMap(Collection::stream)
                               .map(valueMapper);
    }

    /**
     * Example: adding "a" twice keeps one value and returns Optional "a"; adding "a" and 1 gives
     * two values and throws UncheckedInitException.
     */
    public Optional<Object> getSingleValue(DossierProperty property) {
        Collection values = getValues(property);
        if (values.size() > 1) {
            throw new UncheckedInitException(
                    String.format("Found multiple values for key %s. But should be singleton", property));
        }
        if (values.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(values.iterator().next());
    }

    public Optional<String> getSingleString(DossierProperty property) {
        return getSingleValue(property).map(Object::toString);
    }

    public <O> Optional<O> mapSingleValue(DossierProperty property, Function<Object, O> mapper) {
        return getSingleValue(property).map(mapper);
    }

    /**
     * Only OBJECT_ID values are passed through the mapper, each as its toString form.
     */
    public Stream<String> getStrings(DossierProperty property, StringMapper mapper) {
        // object ids are passed through the mapper, all other values are returned as they are
        if (property.isObjectId()) {
            return mapValues(property, (id) -> mapper.apply(id.toString()));
        } else {
            return mapValues(property, Object::toString);
        }

    }

}
