package de.cybenix.semspect.server.core.persistence;

/**
 * Implementation Class for storage formats (e.g. Json) for the {@link FileBackedStore}
 *
 * Every data element should have defined ways to generate a storable String representation and to reconstruct the data
 * objects from the storage format.
 *
 * @param <T> The class of objects to serialized.
 */
public interface FormatCodec<T> {

  /**
   * Serializes a data element into the storage representation. The deserialize method should be able to reconstruct
   * an object which is similar to the input of this method.
   *
   * @param obj Data Object to serialize
   * @return A string representation of the object.
   * @see FormatCodec#deserialize(String)
   */
  String serialize(T obj, long timestamp);

  /**
   * Deserializes the data element from the string presentation, used by {@link FormatCodec#serialize(Object, long)}
   *
   * @param input Serialized version of the Data Object
   * @return Object data without file specific  formatting
   * @see FormatCodec#serialize(Object, long)
   */
  T deserialize(String input);

  /**
   * Reads the stored version indicator from the given raw source.
   * @param source a {@link FormatCodec#deserialize(String) deserializable} String.
   * @return The version indicator from the given object
   */
  long extractVersion(String source);
}
