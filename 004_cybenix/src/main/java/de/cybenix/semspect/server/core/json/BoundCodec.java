/*
 * Binds a JacksonConverter to one TypeReference: parse reads content into that type, while format
 * ignores the type and uses the converter's toJson, so indentation follows the converter's
 * pretty-print setting.
 */
package de.cybenix.semspect.server.core.json;

import com.fasterxml.jackson.core.type.TypeReference;

public class BoundCodec<T> implements TypedCodec<T> {

    private final JacksonConverter converter;

    private final TypeReference<T> reference;

    public BoundCodec(final JacksonConverter converter, final TypeReference<T> reference) {
        this.converter = converter;
        this.reference = reference;
    }

    @Override
    public String format(final T value) {
        return converter.toJson(value);
    }

    @Override
    public T parse(final String content) {
        return converter.parse(content, reference);
    }
}
