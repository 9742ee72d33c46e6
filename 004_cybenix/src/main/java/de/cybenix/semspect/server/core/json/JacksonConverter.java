/*
 * Implements BaseConverter on top of a Jackson ObjectMapper supplied by ConverterFactory.
 * Object-to-object conversion and reading go straight to the mapper; toJson optionally
 * pretty-prints, and processing failures in toJson and parse are rethrown as InvalidJsonException,
 * while parseRaw lets them through. codecFor hands out BoundCodec instances that call back into
 * this converter.
 */
package de.cybenix.semspect.server.core.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.cybenix.semspect.server.core.error.InvalidJsonException;

import java.io.IOException;

public class JacksonConverter implements BaseConverter {

    private final ObjectMapper mapper;

    /**
     * Read on each toJson call; false unless setPrettyPrint(true) is called, as ConverterFactory
     * does for the YAML converter.
     */
    private boolean prettyPrint;

    /**
     * Protected, so instances come from ConverterFactory or subclasses such as YamlConverter.
     */
    protected JacksonConverter(final ObjectMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * @see BaseConverter#convert(Object, Class)
     */
    @Override
    public <T> T convert(final Object fromValue, final Class<T> toValueType) {
        return mapper.convertValue(fromValue, toValueType);
    }

    /**
     * @see BaseConverter#convert(Object, TypeReference)
     */
    @Override
    public <T> T convert(final Object fromValue, final TypeReference<T> toValueTypeRef) {
        return mapper.convertValue(fromValue, toValueTypeRef);
    }

    /**
     * @see BaseConverter#toJson(Object)
     */
    @Override
    public String toJson(final Object value) {
        try {
            // The flag is checked per call, so a later setPrettyPrint also changes the output of
            // codecs already handed out.
            if (prettyPrint) {
                return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(value);
            } else {
                return mapper.writeValueAsString(value);
            }
        } catch (JsonProcessingException e) {
            throw new InvalidJsonException(e);
        }
    }

    /**
     * Parse {@code content} after converting into json, if the impl. supports that (as the yaml one does).<br>
     * Unlike {@link #parse(String, Class)}, parse errors are not wrapped.
     *
     * @see BaseConverter#parse(String, Class)
     */
    public <T> T parseRaw(final String content, final Class<T> valueType) throws JsonProcessingException {
        // YamlConverter overrides this to convert the content first, so calls on a YamlConverter
        // also take YAML.
        return mapper.readValue(content, valueType);
    }

    /**
     * @see BaseConverter#parse(String, Class)
     */
    @Override
    public <T> T parse(final String content, final Class<T> valueType) {
        try {
            return mapper.readValue(content, valueType);
        } catch (IOException e) {
            // Any read failure, including input that does not match valueType, becomes an
            // InvalidJsonException carrying the cause.
            throw new InvalidJsonException(e);
        }
    }

    /**
     * @see BaseConverter#parse(String, TypeReference)
     */
    @Override
    public <T> T parse(final String content, final TypeReference<T> valueTypeRef) {
        try {
            return mapper.readValue(content, valueTypeRef);
        } catch (IOException e) {
            throw new InvalidJsonException(e);
        }
    }

    /**
     * Returns this so the setting can be chained right after construction, as in
     * ConverterFactory.createYamlConverter.
     */
    public JacksonConverter setPrettyPrint(boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
        return this;
    }

    /**
     * @see BaseConverter#codecFor(TypeReference)
     */
    @Override
    public <T> TypedCodec<T> codecFor(final TypeReference<T> typeRef) {
        // A new codec per call; it holds this converter, not a copy of its settings.
        return new BoundCodec<>(this, typeRef);
    }

    /**
     * Get the underlying {@link ObjectMapper}.
     */
    public ObjectMapper getMapper() {
        return mapper;
    }
}
