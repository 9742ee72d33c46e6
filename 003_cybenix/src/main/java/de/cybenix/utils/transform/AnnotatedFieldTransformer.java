/*
 * Rewrites fields marked with the Base64 annotation across an object graph, passing each string
 * through a mapper such as an encoder or decoder. transform hands the root to ObjectTraverser,
 * which calls applyTransforms on every non-collection node it reaches and descends into getters
 * only of nodes whose class is assignable to the mask. applyTransforms reads each annotated field
 * through its get method, maps the value and writes it back through the matching set method; lists
 * are mapped element by element into a new list. Objects are changed in place and the root is
 * returned.
 */
package de.cybenix.utils.transform;

import de.cybenix.utils.codec.StringDecoder;
import de.cybenix.utils.codec.StringEncoder;
import de.cybenix.utils.serialization.Base64;
import de.cybenix.utils.common.transform.exception.MissingGetterException;
import de.cybenix.utils.common.transform.exception.MissingSetterException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class AnnotatedFieldTransformer implements ObjectTransformer {

  private final Predicate<Object> predicate;
  private final Function<String, String> mapper;
  private final Consumer<Object> applier;

  AnnotatedFieldTransformer(Predicate<Object> predicate, Function<String, String> mapper) {
    this.predicate = predicate;
    this.mapper = mapper;
    this.applier = this::applyTransforms;
  }

  static AnnotatedFieldTransformer of(Class<?> mask, Function<String, String> mapper) {
    // A value passes when its runtime class is mask or a subtype of mask; this only gates descent,
    // since the traverser calls the visitor before testing it.
    return new AnnotatedFieldTransformer(value -> mask.isAssignableFrom(value.getClass()), mapper);
  }

  static AnnotatedFieldTransformer fromStringTransformer(Class<?> mask, StringEncoder encoder) {
    // Encoding direction: annotated fields are replaced by encoder output.
    return of(mask, encoder::encode);
  }

  static AnnotatedFieldTransformer fromDualTransformer(Class<?> mask, StringDecoder decoder) {
    // Decoding direction: annotated fields are replaced by decoder output.
    return of(mask, decoder::decode);
  }


  @Override
  public <T> T transform(T object) {
    // A new traverser per call starts with an empty visited set, so transforming the same object
    // twice applies the mapper twice.
    new ObjectTraverser(object, predicate, applier).start();
    return object;
  }

  private void applyTransforms(Object object) {
    // annotatedGetters collects every getter before the loop starts, so a missing or mistyped
    // accessor throws MissingGetterException or MissingSetterException before any field of this
    // object is changed.
    for (Method getter : annotatedGetters(object)) {
      try {
        Object value = getter.invoke(object);
        Object transformedValue = transformValue(value, getter);
        // getterFor already ran this same setter lookup, so the setter is present here.
        final Method setter = setterFor(object.getClass(), getter).orElseThrow(RuntimeException::new);
        setter.invoke(object, transformedValue);
      } catch (IllegalAccessException | InvocationTargetException e) {
        // Reflection failures, including exceptions thrown inside the getter or setter, surface as
        // an unchecked RuntimeException.
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Recurses with the same getter, so nested lists are mapped too; for example ["a", ["b"]] maps
   * both strings, while any other non-null value raises RuntimeException.
   */
  private Object transformValue(Object value, Method method) {
    if (Objects.isNull(value)) {
      return null;
    }
    if (value instanceof String) {
      return mapper.apply((String) value);
    }
    // When the getter is declared to return List itself, the result is a plain list from
    // Collectors.toList rather than one of the original list's class.
    if (method.getReturnType().equals(List.class)) {
      return ((List<?>) value).stream().map(x -> transformValue(x, method)).collect(Collectors.toList());
    }
    // For getters declared with a List subtype, a new list of the same runtime class keeps the
    // type the setter expects.
    if (value instanceof List) {
      List<Object> newList = newListLike(value);
      ((List<?>) value).stream().map(x -> transformValue(x, method)).forEach(newList::add);
      return newList;
    }
    throw new RuntimeException(
            "Can only transform values of type string. Actual type" + value.getClass() + ". Method: " + method.getName() + " on class " + method.getDeclaringClass());
  }

  private List<Object> newListLike(Object value) {
    // getConstructor finds only a public no-argument constructor; when the class has none, an
    // ArrayList is used instead, while a constructor that exists but fails raises
    // RuntimeException.
    try {
      return (List<Object>) value.getClass().getConstructor().newInstance();
    } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
      throw new RuntimeException("Was not able to instantiate new object");
    } catch (NoSuchMethodException e) {
      // return array list as fallback. If unable to create new list via reflection
      return new ArrayList<>();
    }
  }

  private static Set<Method> annotatedGetters(Object value) {
    // Scans declared fields of the class and every superclass, private ones included; the set
    // holds one getter when a subclass and a superclass both annotate fields of the same name,
    // since both names resolve to one getter.
    return allFields(value.getClass())
            .filter(it -> it.isAnnotationPresent(Base64.class))
            .map(field -> getterFor(value, field.getName()))
            .collect(Collectors.toSet());
  }

  private static Stream<Field> allFields(Class<?> type) {
    // getDeclaredFields covers one class only, so recursion up getSuperclass gathers inherited
    // fields; the superclass of Object is null, which ends it.
    Stream<Field> currentFields = Arrays.stream(type.getDeclaredFields());
    Class<?> parent = type.getSuperclass();
    if (parent != null) {
      return Stream.concat(currentFields, allFields(parent));
    } else {
      return currentFields;
    }
  }

  private static Method getterFor(Object value, String fieldName) {
    // Upper-cases only the first character, so a field named title gives getTitle.
    String methodName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
    Method method;
    try {
      // getMethod finds only public methods, inherited ones included.
      method = value.getClass().getMethod(methodName);
    } catch (NoSuchMethodException e) {
      throw new MissingGetterException("No matching getter '" + methodName + "' for field with  name " + fieldName + " found");
    }

    Class<?> returnType = method.getReturnType();
    // The return type must be String or List or a List subtype; a getter returning ArrayList
    // passes, one returning String[] is rejected.
    if (!returnType.equals(String.class) && !List.class.isAssignableFrom(returnType)) {
      throw new MissingGetterException(
              "Getter for field " + fieldName + " on class " + value.getClass() + " has wrong return type. Base64 annotation can only be present when there is a fieldGetter of type string or list.");
    }

    // The setter is checked here as well, so a misconfigured class fails while getters are being
    // collected.
    if (setterFor(value.getClass(), method).isEmpty()) {
      throw new MissingSetterException(
              "Found no setters for field " + fieldName + " on class " + value.getClass() + ". Base64 annotation can only be present when there is a fieldSetter with exactly one string parameter present.");
    }
    return method;
  }

  private static Optional<Method> setterFor(Class<?> clazz, Method getterMethod) {
    // Checked only when assertions are enabled; getterFor always builds names starting with get,
    // so substring(3) removes exactly that prefix, turning getTitle into setTitle.
    assert getterMethod.getName().startsWith("get");
    String setterName = "set" + getterMethod.getName().substring(3);
    try {
      // The setter is found by the getter's raw return type, then its generic parameter type must
      // equal the getter's generic return type, so a getter returning List<String> with a setter
      // taking List<Object> gives empty.
      Method method = clazz.getMethod(setterName, getterMethod.getReturnType());
      if (method.getParameterTypes().length != 1 || !method.getParameters()[0].getParameterizedType()
              .equals(getterMethod.getGenericReturnType())) {
        return Optional.empty();
      }
      return Optional.of(method);
    } catch (NoSuchMethodException e) {
      return Optional.empty();
    }
  }

}
