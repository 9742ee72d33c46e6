/*
 * Rewrites identifier strings in place across an object graph by reflection. forType pairs the
 * traversed type with a URL-safe Base64 codec. encodeIdentifiers and decodeIdentifiers run the
 * same walk with either encode or decode. walk enters collections, map values and the fields of
 * traversed objects. visitField replaces marked values through transform and walks into the other
 * values.
 */
package de.cybenix.utils.codec.identifier;

import de.cybenix.utils.collect.annotation.ColumnField;
import de.cybenix.utils.collect.annotation.ContainsIds;
import de.cybenix.utils.collect.annotation.Id;
import de.cybenix.utils.collect.annotation.IdField;
import de.cybenix.utils.collect.annotation.Identifier;
import de.cybenix.utils.collect.annotation.Key;
import de.cybenix.utils.serialization.encoderdecoder.Base64StringEncoderDecoder;
import de.cybenix.utils.serialization.encoderdecoder.StringEncoderDecoder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

/**
 * Identifier codecs that walk object graphs. Identifiers are the String fields (or lists of
 * Strings, nested to any depth) marked with one of the identifier annotations; they are encoded
 * with URL-safe Base64, so they can travel in paths and query parameters.
 */
public final class IdentifierCodecs {

    /**
     * A field carrying any one of these annotations counts as an identifier field.
     */
    private static final List<Class<? extends Annotation>> MARKERS = List.of(
            Identifier.class, IdField.class, ColumnField.class, Id.class, ContainsIds.class, Key.class);

    private IdentifierCodecs() {
    }

    /**
     * Only objects assignable to traversedType have their fields visited; collections and maps are
     * always entered.
     */
    public static IdentifierCodec forType(Class<?> traversedType) {
        return new WalkingCodec(traversedType, Base64StringEncoderDecoder.createUrlEncoderDecoder());
    }

    private static final class WalkingCodec implements IdentifierCodec {
        private final Class<?> traversedType;
        private final StringEncoderDecoder codec;

        WalkingCodec(Class<?> traversedType, StringEncoderDecoder codec) {
            this.traversedType = traversedType;
            this.codec = codec;
        }

        @Override
        public Object encodeIdentifiers(Object input) {
            // Each call gets a fresh identity-based set, so equal but distinct objects are both
            // walked, and a cycle ends when an object comes round again.
            walk(input, codec::encode, Collections.newSetFromMap(new IdentityHashMap<>()));
            return input;
        }

        @Override
        public <T> T decodeIdentifiers(T input) {
            walk(input, codec::decode, Collections.newSetFromMap(new IdentityHashMap<>()));
            return input;
        }

        @Override
        public String decodeIdentifier(String value) {
            return codec.decode(value);
        }

        private void walk(Object o, UnaryOperator<String> function, Set<Object> visited) {
            // Enums are never entered; visited.add is false for an object already seen in this
            // call, so it returns at once.
            if (o == null || o instanceof Enum<?> || !visited.add(o)) {
                return;
            }
            if (o instanceof Collection<?> collection) {
                for (Object item : collection) {
                    walk(item, function, visited);
                }
            } else if (o instanceof Map<?, ?> map) {
                // Only map values are walked; keys are neither walked nor transformed.
                for (Object value : map.values()) {
                    walk(value, function, visited);
                }
            } else if (traversedType.isInstance(o)) {
                // Fields of the JDK's own classes hold no identifiers and are not accessible.
                for (Class<?> c = o.getClass(); c != null && !c.getName().startsWith("java."); c = c.getSuperclass()) {
                    // Declared fields of each superclass are visited too, so an identifier
                    // declared in a parent class is transformed as well.
                    for (Field field : c.getDeclaredFields()) {
                        // Static and primitive fields cannot hold identifiers; boxed values still
                        // reach visitField.
                        if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                            continue;
                        }
                        visitField(o, field, function, visited);
                    }
                }
            }
        }

        private void visitField(Object o, Field field, UnaryOperator<String> function, Set<Object> visited) {
            try {
                // setAccessible lets private fields be read and replaced; an
                // IllegalAccessException becomes an IllegalStateException.
                field.setAccessible(true);
                Object value = field.get(o);
                if (value == null) {
                    return;
                }
                // A marked field holding a String or List is replaced. Any other non-String,
                // non-enum value, marked or not, is walked further. An unmarked String is
                // therefore never changed.
                if (isMarked(field) && (value instanceof String || value instanceof List<?>)) {
                    // For a list the field receives a new list, so the old list object is not
                    // modified.
                    field.set(o, transform(value, function));
                } else if (!(value instanceof String) && !(value instanceof Enum<?>)) {
                    walk(value, function, visited);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot access identifier field " + field, e);
            }
        }

        private static boolean isMarked(Field field) {
            for (Class<? extends Annotation> marker : MARKERS) {
                if (field.isAnnotationPresent(marker)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Strings are transformed, lists are rebuilt as the same list class with every element
         * transformed (nested lists recurse), null stays null.
         */
        private static Object transform(Object value, UnaryOperator<String> function) {
            if (value == null) {
                return null;
            }
            if (value instanceof String s) {
                return function.apply(s);
            }
            if (value instanceof List<?> list) {
                // Example: an ArrayList of "x" and a nested list of "y" becomes a new ArrayList of
                // f("x") and a new list of f("y").
                List<Object> copy = newList(list);
                for (Object item : list) {
                    // Null elements stay null. An element of another type throws
                    // IllegalArgumentException before field.set runs, so that field keeps its old
                    // value.
                    copy.add(transform(item, function));
                }
                return copy;
            }
            throw new IllegalArgumentException("Identifiers must be strings or lists of strings, not " + value.getClass());
        }

        @SuppressWarnings("unchecked")
        private static List<Object> newList(List<?> list) {
            try {
                // A list class without a public no-argument constructor, or one that fails to
                // build, falls back to ArrayList, so the field's list class can change.
                return (List<Object>) list.getClass().getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                return new ArrayList<>();
            }
        }
    }
}
