/*
 * Performs one depth-first traversal of an object graph, starting at the object passed to the
 * constructor. Maps are walked through their values and Iterables through their elements. Every
 * other object goes to the consumer, and if the traverse predicate accepts it, each of its public
 * no-argument get* methods is invoked and the result is walked in turn. The visited map records
 * objects by identity, so shared references and cycles are processed once. visited is never
 * cleared, so a second walk() on the same instance skips everything already seen.
 */
package de.cybenix.utils.serialization;

import de.cybenix.utils.collections.CollectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Logger;

class RecursiveClassWalkerMethodObject {
    private static final Logger logger = Logger.getLogger(RecursiveClassWalkerMethodObject.class.getCanonicalName());

    private final Object input;
    /**
     * Maps an identity hash code to the objects seen with it; a list is kept because distinct
     * objects can share an identity hash code.
     */
    private final Map<Integer, List<Object>> visited = CollectionUtils.newMap();
    private final Predicate<Object> traverse;
    private final Consumer<Object> consume;

    public RecursiveClassWalkerMethodObject(Object input, Predicate<Object> traverse, Consumer<Object> consume) {
        this.input = input;
        this.traverse = traverse;
        this.consume = consume;
    }

    void walk() {
        walk(input);
    }

    void walk(Object in) {
        if (Objects.isNull(in)) {
            logger.fine("in is null. Ignoring value");
            return;
        }
        Integer code = System.identityHashCode(in);
        List<Object> alreadyVisitedObjects = visited.get(code);
        // The check is by reference (==), not equals, so equal but distinct objects are each
        // visited, while cycles stop here.
        if (alreadyVisitedObjects != null && alreadyVisitedObjects.stream().anyMatch(o -> o == in)) {
            logger.fine("already visited. Ignoring value" + in);
            return;
        }
        CollectionUtils.addToValue(code, in, visited, ArrayList::new);
        // Maps and Iterables are never given to the consumer and their getters are not walked;
        // only their values or elements are, and map keys are skipped.
        if (in instanceof Map) {
            ((Map<?, ?>) in).forEach((k, v) -> walk(v));
        } else if (in instanceof Iterable) {
            ((Iterable<?>) in).forEach(this::walk);
        } else {
            walkSingleObject(in);
        }
    }

    private void walkSingleObject(Object in) {
        // The consumer runs before the object's getters are walked, so a parent is processed
        // before its children.
        consume.accept(in);
        if (traverse.test(in)) {
            walkFields(in);
        }
    }

    /**
     * The cache belongs to this instance, so it lasts for a single walk; the reflective scan runs
     * once per class within that walk.
     */
    private final ConcurrentHashMap<Class<?>, Set<Method>> clazzToGetters = new ConcurrentHashMap<>();

    void walkFields(Object in) {
        Set<Method> getters = getGetters(in.getClass());
        for (Method getter : getters) {
            try {
                // getClass() also matches the get* rule, so each traversed object's Class is
                // walked too; that Class is consumed but is traversed only if it passes the
                // predicate.
                Object value = getter.invoke(in);
                walk(value);
            } catch (IllegalAccessException | InvocationTargetException ignored) {
                logger.fine("Not able to invoke getter " + getter.getName() + ". Ignoring method.");
            }
        }
    }

    /**
     * All public non-static methods named get* that take no parameters, inherited ones included.
     */
    Set<Method> getGetters(Class<?> clazz) {
        return clazzToGetters.computeIfAbsent(clazz, c -> {
            // A HashSet is used, so getters are invoked in no defined order.
            Set<Method> methods = new HashSet<>();
            for (Method method : c.getMethods()) {
                if (!Modifier.isStatic(method.getModifiers()) && method.getName().startsWith("get")
                        && method.getParameterCount() == 0) {
                    methods.add(method);
                }
            }
            return methods;
        });
    }

}
