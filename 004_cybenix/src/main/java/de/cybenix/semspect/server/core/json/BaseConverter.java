package de.cybenix.semspect.server.core.json;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Abstraction over text and object mapping. Implementations decide the text format; the default
 * methods build only on the abstract ones.
 */
public interface BaseConverter {

    /**
     * The type tokens are shared constants. Each is a named TypeReference subclass so that the
     * generic target type is visible at runtime.
     */
    TypeReference<SavedExplorationDTO> SAVED_EXPLORATION_TYPE = new SavedExplorationTypeRef();

    TypeReference<CustomCategoryDefinitionDTO> CUSTOM_CATEGORY_DEFINITION_TYPE = new CustomCategoryDefinitionTypeRef();

    /**
     * Use this to convert any {@code Map<String, String>}.
     */
    TypeReference<Map<String, String>> STRING_MAP_TYPE = new StringMapTypeRef();

    /**
     * Convert {@code fromValue} to an instance of {@code toValueType}.<br>
     * The conversion does not involve serialisation to json or some other text output in between but can
     * be viewed as a map-like operation from one object instance to another.
     */
    <T> T convert(Object fromValue, Class<T> toValueType);

    /**
     * Convert {@code fromValue} to an instance of {@code toValueTypeRef}.<br>
     * The conversion does not involve serialisation to json or some other text output in between but can
     * be viewed as a map-like operation from one object instance to another.
     */
    <T> T convert(Object fromValue, TypeReference<T> toValueTypeRef);

    /**
     * Serilise the nullable {@code value} to json.
     */
    String toJson(Object value);

    /**
     * Parse the json or yaml {@code content} into an instance of {@code valueType}.
     */
    <T> T parse(String content, Class<T> valueType);

    /**
     * Parse the json or yaml {@code content} into an instance of {@code valueType}.
     */
    <T> T parse(String content, TypeReference<T> valueTypeRef);

    /**
     * Read the file at {@code path} and parse its context via {@link #parse(String, Class)}.
     */
    default <T> T readFile(Path path, Class<T> valueType) {
        // Files.readString decodes as UTF-8. Read failures, including malformed input, become
        // UncheckedIOException, while parse errors pass through as parse throws them.
        try {
            return parse(Files.readString(path), valueType);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Read the file at {@code path} and parse its context via {@link #parse(String, TypeReference)}.
     */
    default <T> T readFile(Path path, TypeReference<T> valueTypeRef) {
        try {
            return parse(Files.readString(path), valueTypeRef);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Similar to {@link #parse(String, TypeReference)} but produces a codec that just supports
     * the passed {@code typeRef} instead.
     */
    <T> TypedCodec<T> codecFor(TypeReference<T> typeRef);

    /**
     * Convenience to execute a {@code Object -> Object} mapping.
     */
    default <T> T convertTyped(T fromValue, TypeReference<T> toValueTypeRef) {
        // Source and target share T, so the compiler checks that the target type matches the
        // argument's static type.
        return convert(fromValue, toValueTypeRef);
    }

    /**
     * Convenience to execute a {@code Object -> Object} mapping.
     */
    default <T> T convertToSubtype(T fromValue, Class<? extends T> toSubtype) {
        // toSubtype must extend T. The mapped subtype instance is returned typed as T.
        return convert(fromValue, toSubtype);
    }

}
