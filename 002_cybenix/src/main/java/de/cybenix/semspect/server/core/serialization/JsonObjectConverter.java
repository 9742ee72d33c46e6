package de.cybenix.semspect.server.core.serialization;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.MapperBuilder;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;

import de.cybenix.semspect.server.core.exception.DataTransferException;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsDeserializer;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractConnectionDetailsCellDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractNodeDetailsCellDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ConnectionDetailsCellDeserializer;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.NodeDetailsCellDeserializer;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.AbstractDossierFieldDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierFieldDeserializer;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;

import java.io.IOException;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import lombok.SneakyThrows;

/**
 * Class which is used to convert JSON objects
 * to different object types.
 */
public class JsonObjectConverter implements ObjectConverter {

  private final ObjectMapper mapper;
  /**
   * Read on every toJson call. Changing it affects this instance and every typed converter created
   * from it.
   */
  private boolean prettyPrint;

  private JsonObjectConverter(ObjectMapper mapper) {
    this.mapper = mapper;
  }

  /**
   * Create a new json object converter.
   *
   * @return the json object converter.
   */
  public static JsonObjectConverter createJson() {
    return create(null);
  }

  /**
   * Create a new json object converter.
   *
   * @param builderConfigurer hook to configure
   *                          mapper builder
   * @return the json object converter.
   */
  public static JsonObjectConverter create(Consumer<MapperBuilder<?, ?>> builderConfigurer) {
    // Every converter owns a separate mapper. Settings made on one never reach another.
    return new JsonObjectConverter(buildMapper(JsonMapper.builder(), builderConfigurer));
  }

  /**
   * Create a new yaml object converter.
   *
   * @return the yaml object converter.
   */
  public static JsonObjectConverter createYaml() {
    // No builder hook is applied, so YAML uses exactly the shared default configuration.
    return new JsonObjectConverter(buildMapper(YAMLMapper.builder(), null));
  }

  private static <MAPPER extends ObjectMapper,
            BUILDER extends MapperBuilder<MAPPER, BUILDER>>
  MAPPER buildMapper(BUILDER builder,
                     @Nullable Consumer<MapperBuilder<?, ?>> builderConfigurer) {
    // The hook runs first. The fixed settings below override any conflicting choice it makes for
    // enums, inclusion, unknown properties or integer handling, while its modules are kept.
    if (builderConfigurer != null) builderConfigurer.accept(builder);
    // Enum names match regardless of case, so "active" reads as ACTIVE.
    return builder
        .configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS, true)
        // Configure custom serializers
        .addModule(new SimpleModule()
            .addSerializer(new CustomSerializer())
            .addSerializer(new BigDecimalSerializer())
            .addDeserializer(AbstractFilterDTO.class, new AbstractFilterDeserializer())
            .addDeserializer(CategoryIdsDTO.class, new CategoryIdsDeserializer())
            .addDeserializer(AbstractDossierFieldDTO.class, new DossierFieldDeserializer())
            .addDeserializer(AbstractNodeDetailsCellDTO.class, new NodeDetailsCellDeserializer())
            .addDeserializer(
                AbstractConnectionDetailsCellDTO.class,
                new ConnectionDetailsCellDeserializer())
        )
        // Support Java 8 types such as Optional
        .addModule(new Jdk8Module())
        // Don't include null values.
        .serializationInclusion(JsonInclude.Include.NON_NULL)
        // Do not fail, when unknown properties should be deserialized.
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        // Do always use longs for integers.
        .configure(DeserializationFeature.USE_LONG_FOR_INTS, true)
        .build();
  }

  @Override
  public <T> T convert(Object in, Class<T> targetClass) {
    // Goes through the same modules, so custom (de)serializers also apply to in-memory conversion.
    // Jackson's IllegalArgumentException is not wrapped.
    return mapper.convertValue(in, targetClass);
  }

  @Override
  public <T> T convert(Object in, TypeReference<T> targetType) {
    return mapper.convertValue(in, targetType);
  }

  @Override
  public String toJson(Object out) {
    try {
      if (prettyPrint) {
        // Pretty printing only changes whitespace, not content.
        return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(out);
      } else {
        return mapper.writeValueAsString(out);
      }
    } catch (JsonProcessingException e) {
      // Checked Jackson errors are surfaced as the unchecked DataTransferException.
      throw new DataTransferException(e);
    }
  }

  /**
   * Convert a JSON string to an object
   * without wrapping read errors.
   *
   * @param json JSON to convert
   * @param clazz of the object to convert.
   * @return the converted object.
   * @param <T> type to convert to.
   */
  @SneakyThrows
  public <T> T readValue(String json, Class<T> clazz) {
    // @SneakyThrows lets Jackson's checked IOException escape undeclared and unwrapped, unlike
    // fromJson.
    return mapper.readValue(json, clazz);
  }

  @Override
  public <T> T fromJson(String json, Class<T> clazz) {
    try {
      // JsonProcessingException is an IOException, so parse errors are wrapped here too.
      return mapper.readValue(json, clazz);
    } catch (IOException e) {
      throw new DataTransferException(e);
    }
  }

  @Override
  public <T> T fromJson(String json, TypeReference<T> targetType) {
    try {
      return mapper.readValue(json, targetType);
    } catch (IOException e) {
      throw new DataTransferException(e);
    }
  }

  /**
   * Enable / disable built-in
   * pretty printing.
   *
   * @param prettyPrint enable / disable flag.
   * @return this
   */
  public JsonObjectConverter setPrettyPrint(boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    // Returning this allows chaining right after create. It mutates the instance in place.
    return this;
  }

  @Override
  public <T> TypedConverter<T> typed(TypeReference<T> targetType) {
    // The typed converter delegates to this instance and so follows its current pretty-print
    // setting.
    return new TypedObjectConverter<>(this, targetType);
  }

  /**
   * Get the underlying Jackson object mapper.
   *
   * @return the underlying Jackson object mapper.
   */
  public ObjectMapper getMapper() {
    // This is the live mapper, so configuring it changes every later conversion done by this
    // converter.
    return mapper;
  }

}
