/*
 * Describes one typed session parameter: the string key it is stored under, a converter that turns
 * the raw stored object into T, and an optional default. The Class-based constructors convert by
 * casting, so a stored value of the wrong type fails with ClassCastException.
 */
package de.cybenix.semspect.server.core.context;

import java.util.function.Function;

public class SessionParameter<T> {

  final String name;
  private final Function<Object, T> converter;
  /**
   * null means no default, and find then returns empty for an unset parameter.
   */
  final T defaultValue;

  public SessionParameter(String name, Function<Object, T> converter, T defaultValue) {
    this.name = name;
    this.converter = converter;
    this.defaultValue = defaultValue;
  }

  public SessionParameter(String name, Function<Object, T> converter) {
    this(name, converter, null);
  }

  public SessionParameter(String name, Class<T> clazz) {
    this(name, clazz::cast, null);
  }

  public SessionParameter(String name, Class<T> clazz, T defaultValue) {
    this(name, clazz::cast, defaultValue);
  }

  public T convert(Object value) {
    return converter.apply(value);
  }

  @Override
  public String toString() {
    return "Parameter{" + "name='" + name + '\'' + '}';
  }
}
