/*
 * Named, typed values attached to a transaction, with static lookups over a set of them.
 */
package de.cybenix.utils.transaction;

import de.cybenix.utils.collect.CollectionUtils;
import de.cybenix.utils.predicate.Predicates;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public interface TransactionProperty {
    String getName();

    Object getValue();

    <T> T cast(Class<T> type);

    static boolean hasProperty(String key, Class<?> type, TransactionProperty... properties) {
        return hasProperty(key, type, CollectionUtils.hashSetOf(properties));
    }

    static <T> Optional<T> findProperty(String key, Class<T> type, Set<TransactionProperty> properties) {
        // Keeps the properties whose name equals the key and whose value passes the instance-of
        // test for the type, then casts the value. When several properties match, the first in the
        // set's iteration order wins.
        return properties.stream()
                .filter(p -> Objects.equals(p.getName(),key))
                .filter(p -> Predicates.instanceOf(type).test(p.getValue()))
                .map(p -> p.cast(type))
                .findFirst();
    }

    static boolean hasProperty(String key, Class<?> type, Set<TransactionProperty> properties) {
        return findProperty(key,type,properties).isPresent();

    }
}
