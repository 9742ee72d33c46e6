package de.cybenix.semspect.server.core.support.serialization;

import java.util.function.Function;

import lombok.SneakyThrows;

public class EnumStrings {

    /**
     * Convert an enum value into a lower case string.
     */
    public static String toLowerName(Enum<?> element) {
        // For example, READ_ONLY becomes "read_only". Lower-casing uses the default locale.
        return element.name().toLowerCase();
    }

    /**
     * Reverse function for toLowerName, parse lower cased string into upper cased enum value
     */
    public static <T extends Enum<T>> T parseEnum(String value, Class<T> enumType) {
        // Upper-casing uses the default locale. An unknown name throws IllegalArgumentException,
        // and a null value throws NullPointerException.
        return Enum.valueOf(enumType, value.toUpperCase());
    }

    /**
     * Parse a string value into an enum value or throw an exception
     *
     * @see #parseEnum(String, Class)
     */
    @SneakyThrows
    public static <T extends Enum<T>, E extends Exception> T parseEnumOrThrow(
        String value, Class<T> enumType,
        Function<String, E> errorSupplier) {
        // @SneakyThrows lets the checked exception E escape without a throws clause.
        try {
            return parseEnum(value, enumType);
        } catch (IllegalArgumentException | NullPointerException e) {
            // The factory receives the raw input, which may be null.
            throw errorSupplier.apply(value);
        }
    }

}
