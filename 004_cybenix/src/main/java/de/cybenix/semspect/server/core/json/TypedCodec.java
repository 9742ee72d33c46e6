package de.cybenix.semspect.server.core.json;

/**
 * Binds one target type, so callers can format and parse without passing a type token.
 */
public interface TypedCodec<T> {

    /**
     * Convenience for {@code converter.toJson(value)}.
     *
     * @see ObjectConverter#toJson(Object)
     */
    String format(T value);

    /**
     * Convenience for {@code converter.parse(content, typeRef)}.
     *
     * @see ObjectConverter#parse(String, TypeReference)
     */
    T parse(String content);

}
