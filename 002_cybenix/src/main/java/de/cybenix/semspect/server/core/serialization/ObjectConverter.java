package de.cybenix.semspect.server.core.serialization;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

/** Interface for converting objects to objects and values and back. */
public interface ObjectConverter {

  /**
   * Named TypeReference subclasses keep their generic argument at runtime, so Jackson can resolve
   * the full DTO type. These instances are shared by all callers.
   */
  TypeReference<SavedExplorationDTO> savedExplorationType = new SavedExplorationTypeRef();

  TypeReference<CustomCategoryDefinitionDTO> customCategoryDefinitionType =
      new CustomCategoryDefinitionTypeRef();

  /**
   * Get the default object converter.
   *
   * @return the default object converter.
   */
  static ObjectConverter getDefault() {
    // Each call builds a new JSON converter with its own mapper, with no builder hook and pretty
    // printing off.
    return JsonObjectConverter.createJson();
  }

  /**
   * Get the YAML object converter.
   *
   * @return the YAML object converter.
   */
  static JsonConverter getYaml() {
    // Each call builds a new YAML mapper with the same modules and features as the JSON one.
    return DelegatingJsonConverter.of(JsonObjectConverter.createYaml());
  }

  /**
   * Convert an incoming object to a object of the given class.
   *
   * @param in to convert
   * @param targetClass that describes the class of the expected object.
   * @return the converted class.
   * @param <T> type of the object to return.
   */
  <T> T convert(Object in, Class<T> targetClass);

  /**
   * Convert an incoming object to a object of the given class.
   *
   * @param in to convert
   * @param targetType that describes the class of the expected object.
   * @return the converted class.
   * @param <T> type of the object to return.
   */
  <T> T convert(Object in, TypeReference<T> targetType);

  /**
   * Transform an object to its json representation.
   *
   * @param out to transform.
   * @return the json representation of the object.
   */
  String toJson(Object out);

  /**
   * Transform a JSON string to an object.
   *
   * @param json to transform.
   * @param clazz of the expected result.
   * @return the object.
   * @param <T> type of the returned object.
   */
  <T> T fromJson(String json, Class<T> clazz);

  /**
   * Transform a JSON string to an object.
   *
   * @param json to transform.
   * @param targetType of the expected result.
   * @return the object
   * @param <T> type of the returned object.
   */
  <T> T fromJson(String json, TypeReference<T> targetType);

  /**
   * Get a converter bound to the given target type.
   *
   * @param targetType of the converted objects.
   * @return the typed converter.
   * @param <T> type of the converted objects.
   */
  <T> TypedConverter<T> typed(TypeReference<T> targetType);

  /**
   * Convert an object to a object of the same class or a subclass.
   *
   * @param in object to convert.
   * @param dummy type reference to infer the return type.
   * @return the converted object.
   * @param <T> type of the object to return.
   */
  default <T extends DataTransferObject> T convert(T in, TypeReference<T> dummy) {
    // The cast to Object selects the abstract convert(Object, TypeReference). Without it, overload
    // resolution would pick this same method and recurse endlessly.
    return convert((Object) in, dummy);
  }

  /**
   * Convert an object to a object of the same class or a subclass.
   *
   * @param in object to convert.
   * @param clazz class of the object to return.
   * @return the converted object.
   * @param <T> type of the object to return.
   */
  default <T extends DataTransferObject> T convert(T in, Class<? extends T> clazz) {
    // The cast to Object is needed for the same reason: without it this method would call itself.
    return convert((Object) in, clazz);
  }
}
