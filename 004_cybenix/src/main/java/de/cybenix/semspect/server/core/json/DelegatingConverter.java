/*
 * Presents any BaseConverter as an ObjectConverter by forwarding each abstract method to the
 * wrapped delegate without changing arguments or results; readFile and the other default methods
 * come from BaseConverter and end up calling these forwards.
 */
package de.cybenix.semspect.server.core.json;

import com.fasterxml.jackson.core.type.TypeReference;

public class DelegatingConverter implements ObjectConverter {

    private final BaseConverter delegate;

    /**
     * Package-private, so outside code obtains instances through ConverterFactory.wrap.
     */
    DelegatingConverter(BaseConverter delegate) {
        this.delegate = delegate;
    }

    @Override
    public <T> T convert(final Object fromValue, final Class<T> toValueType) {
        return delegate.convert(fromValue, toValueType);
    }

    @Override
    public <T> T convert(final Object fromValue, final TypeReference<T> toValueTypeRef) {
        return delegate.convert(fromValue, toValueTypeRef);
    }

    @Override
    public String toJson(final Object value) {
        return delegate.toJson(value);
    }

    @Override
    public <T> T parse(final String content, final Class<T> valueType) {
        return delegate.parse(content, valueType);
    }

    @Override
    public <T> T parse(final String content, final TypeReference<T> valueTypeRef) {
        return delegate.parse(content, valueTypeRef);
    }

    @Override
    public <T> TypedCodec<T> codecFor(final TypeReference<T> typeRef) {
        // The codec comes from the delegate, so it is bound to the delegate rather than to this
        // wrapper.
        return delegate.codecFor(typeRef);
    }
}
