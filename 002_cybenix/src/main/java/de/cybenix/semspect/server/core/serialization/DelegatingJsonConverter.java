/*
 * Adapts an ObjectConverter to the JsonConverter type by forwarding every conversion,
 * serialisation and typed-converter request unchanged to one wrapped delegate. The converter holds
 * no state of its own, so its behaviour and any exceptions are entirely the delegate's.
 */
package de.cybenix.semspect.server.core.serialization;

import com.fasterxml.jackson.core.type.TypeReference;

public class DelegatingJsonConverter implements JsonConverter {

    private final ObjectConverter delegate;

    /**
     * Package-private; code outside this package obtains instances through of.
     */
    DelegatingJsonConverter(ObjectConverter delegate) {

        this.delegate = delegate;
    }

    public static DelegatingJsonConverter of(ObjectConverter converter) {

        return new DelegatingJsonConverter(converter);
    }

    @Override
    public <T> T convert(Object jsonObject, Class<T> targetType) {

        return delegate.convert(jsonObject, targetType);
    }

    @Override
    public <T> T convert(Object jsonObject, TypeReference<T> targetType) {

        return delegate.convert(jsonObject, targetType);
    }

    @Override
    public String toJson(Object object) {

        return delegate.toJson(object);
    }

    @Override
    public <T> T fromJson(String jsonObject, Class<T> targetType) {

        return delegate.fromJson(jsonObject, targetType);
    }

    @Override
    public <T> T fromJson(String jsonObject, TypeReference<T> typeReference) {

        return delegate.fromJson(jsonObject, typeReference);
    }

    @Override
    public <T> TypedConverter<T> typed(TypeReference<T> typeReference) {

        return delegate.typed(typeReference);
    }
}
