/*
 * Builds the converters used for JSON and YAML, all sharing one mapper setup in configureMapper:
 * custom enum and BigDecimal writers, deserializers for the abstract filter, category id, dossier
 * field and details cell types, JDK8 and java.time support, null properties left out and unknown
 * properties ignored. JSON converters are plain JacksonConverter instances; the YAML one is a
 * pretty-printing YamlConverter, which wrap turns into an ObjectConverter through a
 * DelegatingConverter.
 */
package de.cybenix.semspect.server.core.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.MapperBuilder;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsDeserializer;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractConnectionDetailsCellDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractNodeDetailsCellDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ConnectionCellDeserializer;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.NodeCellDeserializer;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.AbstractDossierFieldDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierFieldDeserializer;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;

import java.util.function.Consumer;

import javax.annotation.Nullable;

public class ConverterFactory {

    /**
     * Create a {@link JacksonConverter} for working with json objects.
     *
     * @see #createBridgeConverter()
     * @see #createDefaultJsonMapper()
     * @see #createJsonMapper(Consumer)
     */
    public static BaseConverter createJsonConverter() {
        // Same as createDefaultJsonMapper, returned under the BaseConverter type; pretty-printing
        // stays off.
        return createDefaultJsonMapper();
    }

    /**
     * Create a {@link ObjectConverter} wrapping a pretty-printing yaml converter.
     *
     * @see #createJsonConverter()
     * @see #createYamlConverter()
     */
    public static ObjectConverter createBridgeConverter() {
        // Backed by the pretty-printing YAML converter, so the parse methods first load non-blank
        // content with SnakeYAML.
        return wrap(createYamlConverter());
    }

    /**
     * @see #createJsonMapper(Consumer)
     */
    public static JacksonConverter createDefaultJsonMapper() {
        // A null consumer leaves the builder untouched before the shared settings are applied.
        return createJsonMapper(null);
    }

    /**
     * Create a new jackson-json object mapper, allowing configuration of the mapper builder (before
     * the builder is actually built and assigned to the {@link JacksonConverter}).
     */
    public static JacksonConverter createJsonMapper(@Nullable Consumer<MapperBuilder<?, ?>> configureBuilder) {
        return new JacksonConverter(configureMapper(JsonMapper.builder(), configureBuilder));
    }

    public static JacksonConverter createYamlConverter() {
        // Built from YAMLMapper.builder(), so text produced by toJson is written by a YAML mapper,
        // indented because pretty-print is on.
        return new YamlConverter(configureMapper(YAMLMapper.builder(), null))
                .setPrettyPrint(true);
    }

    private static <MAPPER extends ObjectMapper, BUILDER extends MapperBuilder<MAPPER, BUILDER>> MAPPER configureMapper(BUILDER builder, @Nullable Consumer<MapperBuilder<?, ?>> configureBuilder) {
        // The caller's consumer runs first, so any feature it sets that the chain below also sets,
        // such as FAIL_ON_UNKNOWN_PROPERTIES or USE_LONG_FOR_INTS, is overwritten by the shared
        // value.
        if (configureBuilder != null) {
            configureBuilder.accept(builder);
        }

        // One module carries all custom handlers; each deserializer is used when the target type
        // is the listed abstract DTO class.
        final var serializersAndDeserializer = new SimpleModule()
                .addSerializer(new EnumSerializer())
                .addSerializer(new BigDecimalSerializer())

                .addDeserializer(AbstractFilterDTO.class, new FilterDeserializer())
                .addDeserializer(CategoryIdsDTO.class, new CategoryIdsDeserializer())
                .addDeserializer(AbstractDossierFieldDTO.class, new DossierFieldDeserializer())
                .addDeserializer(AbstractNodeDetailsCellDTO.class, new NodeCellDeserializer())
                .addDeserializer(AbstractConnectionDetailsCellDTO.class, new ConnectionCellDeserializer());

        // ACCEPT_CASE_INSENSITIVE_ENUMS lets enum strings written by EnumSerializer be read back
        // regardless of case; USE_LONG_FOR_INTS makes integers read into untyped targets such as
        // Object or Map values become Long rather than Integer.
        return builder
                .configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS, true)
                .addModule(serializersAndDeserializer)
                .addModule(new Jdk8Module())
                .addModule(new JavaTimeModule())
                .serializationInclusion(JsonInclude.Include.NON_NULL)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(DeserializationFeature.USE_LONG_FOR_INTS, true)
                .build();
    }

    /**
     * Wrap the passed {@code converter} to create a {@link ObjectConverter}.
     */
    public static DelegatingConverter wrap(BaseConverter converter) {
        // The wrapper forwards every call unchanged; it only adds the ObjectConverter type.
        return new DelegatingConverter(converter);
    }

}
