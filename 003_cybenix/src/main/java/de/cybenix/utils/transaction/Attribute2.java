/*
 * Named values carried by transactions, with static lookups that pick the first attribute matching
 * both a name and a value type and return that value already cast to the type.
 */
package de.cybenix.utils.transaction;

import de.cybenix.utils.collections.CollectionUtils;
import de.cybenix.utils.predicate.Predicates;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public interface Attribute2 {

    String getName();

    Object getValue();
    
    <T> T getValueAs(Class<T> type);
    
    static boolean hasAttribute(String name, Class<?> type, Attribute2... attributes) {
        return hasAttribute(name, type, CollectionUtils.hashSetOf(attributes));
    }

    static boolean hasAttribute(String name, Class<?> type, Set<Attribute2> attributes) {
        return findAttribute(name, type, attributes).isPresent();
    }

    static <T> Optional<T> findAttribute(String name, Class<T> type, Set<Attribute2> attributes) {
        // A set has no defined order, so when several attributes share a name and type, any one of
        // them may come back; the type filter runs before getValueAs, so the cast only sees values
        // that passed it.
        return attributes
                .stream()
                .filter(a -> Objects.equals(a.getName(), name))
                .filter(a -> Predicates.instanceOf(type).test(a.getValue()))
                .map(a -> a.getValueAs(type))
                .findFirst();
    }
}
