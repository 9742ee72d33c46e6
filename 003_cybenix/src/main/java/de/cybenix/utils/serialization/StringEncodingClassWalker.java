/*
 * Applies a string function to every @Base64-annotated field of each object reached in an object
 * graph and writes the result back through the field's setter. walk hands traversal to
 * RecursiveClassWalkerMethodObject, with transformToBase64 as the consumer and a type predicate
 * that decides which objects have their getters followed. For each consumed object, annotated
 * fields across the class hierarchy are matched to get<Name> and set<Name> methods, and the
 * getter's value is transformed: strings directly, lists element by element. createEncoder and
 * createDecoder differ only in the direction of the codec used as the function.
 */
package de.cybenix.utils.serialization;

import de.cybenix.utils.serialization.encoderdecoder.StringDecoder;
import de.cybenix.utils.serialization.encoderdecoder.StringEncoder;
import de.cybenix.utils.serialization.exception.Base64Exception;
import de.cybenix.utils.serialization.exception.NoMatchingGetterFound;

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

class StringEncodingClassWalker implements ClassWalker {

    /**
     * True for objects whose class is the traverse type or a subtype of it; only those objects
     * have their getters walked further.
     */
    private final Predicate<Object> traverseAllOfType;
    private final Function<String, String> encodingDecodingFunction;
    private final Consumer<Object> transformBase64;

    StringEncodingClassWalker(Predicate<Object> traverseAllOfType, Function<String, String> encodingDecodingFunction) {
        this.traverseAllOfType = traverseAllOfType;
        this.encodingDecodingFunction = encodingDecodingFunction;
        this.transformBase64 = this::transformToBase64;
    }

    static StringEncodingClassWalker create(Class<?> traverseTypes, Function<String, String> encodingDecodingFunction) {
        return new StringEncodingClassWalker(
                o -> traverseTypes.isAssignableFrom(o.getClass()),
                encodingDecodingFunction);
    }

    static StringEncodingClassWalker createEncoder(Class<?> traverseTypes, StringEncoder encoder) {
        return create(traverseTypes, encoder::encode);
    }

    static StringEncodingClassWalker createDecoder(Class<?> traverseTypes, StringDecoder decoder) {
        return create(traverseTypes, decoder::decode);
    }


    @Override
    public <T> T walk(T input) {
        // Each call creates a new method object with its own visited set and getter cache, so
        // walking the same objects again transforms them again.
        new RecursiveClassWalkerMethodObject(input, traverseAllOfType, transformBase64).walk();
        // The input is changed in place, and the returned value is that same reference.
        return input;
    }

    private void transformToBase64(Object o) {
        // Runs for every non-collection object the traversal reaches, including objects outside
        // the traverse type; an object without @Base64 fields yields an empty set.
        Set<Method> getters = getBase64AnnotatedFieldsGetters(o);
        for (var getter : getters) {
            try {
                Object transformedValue = transformValueToBase64(getter.invoke(o),getter);
                Optional<Method> setter = getSetter(o.getClass(), getter);
                // getStringGetter has already rejected fields without a matching setter;
                // reflection failures are wrapped in RuntimeException.
                setter.orElseThrow(RuntimeException::new).invoke(o, transformedValue);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private Object transformValueToBase64(Object o, Method getter) {
        // Null values and null list elements stay null.
        if (Objects.isNull(o)) {
            return null;
        }
        if(o instanceof String){
            return encodingDecodingFunction.apply((String) o);
        }
        // A getter declared exactly as List gets a fresh list from Collectors.toList, which
        // replaces the original list instead of editing it; nested list elements are handled the
        // same way.
        if(getter.getReturnType().equals(List.class)){
            return ((List<?>) o).stream().map(v->transformValueToBase64(v,getter)).collect(Collectors.toList());
        }
        // For a getter typed as a concrete List class, the result keeps the runtime class, so the
        // setter, whose parameter has that type, accepts it.
        if (o instanceof List<?>) {
            List<Object> instance = createNewInstance(o);
            ((List<?>) o).stream().map(v->transformValueToBase64(v,getter)).forEach(instance::add);
            return instance;
        }
        // Any other value type, including a list element that is neither a String nor a List,
        // stops the transformation with an exception.
        throw new RuntimeException("Can only transform values of type string. Actual type" + o.getClass() + ". Method: " + getter.getName() + " on class " + getter.getDeclaringClass());
    }


    /**
     * Creates an empty list of o's runtime class; a class without a public no-argument constructor
     * falls back to ArrayList.
     */
    private List<Object> createNewInstance(Object o) {
        try {
            return (List<Object>) o.getClass().getConstructor().newInstance();
        }catch(InstantiationException | IllegalAccessException | InvocationTargetException e){
            throw new RuntimeException("Was not able to instantiate new object");
        }catch (NoSuchMethodException e){
            return new ArrayList<>();
        }

    }


    private static Set<Method> getBase64AnnotatedFieldsGetters(Object o) {
        // The getters are collected into a set before any setter runs, so a badly declared field
        // fails before any field of the object changes; a field name repeated in a superclass
        // resolves to the same getter and is kept once.
        return getAllDeclaredFields(o.getClass())
                .filter(f -> f.isAnnotationPresent(Base64.class))
                .map(f -> getStringGetter(o, f.getName())).collect(Collectors.toSet());
    }

    private static Stream<Field> getAllDeclaredFields(Class<?> clazz) {
        // Includes private fields of each class; the recursion ends at Object, whose superclass is
        // null.
        Stream<Field> fields = Arrays.stream(clazz.getDeclaredFields());
        Class<?> superclass = clazz.getSuperclass();
        if (superclass != null) {
            Stream<Field> superclassFields = getAllDeclaredFields(superclass);
            return Stream.concat(fields, superclassFields);
        } else {
            return fields;
        }
    }

    private static Method getStringGetter(Object object, String fieldName) {
        // Example: the field backendVersion gives getBackendVersion; only the first character is
        // upper-cased, and getMethod finds public methods only, inherited ones included.
        String getterName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
        Method getter;
        try {
            getter = object.getClass().getMethod(getterName);
        } catch (NoSuchMethodException e) {
            throw new NoMatchingGetterFound("No matching getter '" + getterName + "' for field with  name " + fieldName + " found");
        }
        Class<?> type = getter.getReturnType();
        // The getter must return String or some List type, and a setter must exist; otherwise the
        // annotation is rejected.
        if (type.equals(String.class) || List.class.isAssignableFrom(type)) {
            if (getSetter(object.getClass(), getter).isEmpty()) {
                throw new Base64Exception("Found no setters for field " + fieldName + " on class " + object.getClass() + ". Base64 annotation can only be present when there is a fieldSetter with exactly one string parameter present.");
            }
        } else {
            throw new NoMatchingGetterFound("Getter for field " + fieldName + " on class " + object.getClass() + " has wrong return type. Base64 annotation can only be present when there is a fieldGetter of type string or list.");
        }
        return getter;
    }

    private static Optional<Method> getSetter(Class<?> clazz, Method getter) {
        // The assert runs only with -ea; the getters passed in come from name lookups that start
        // with get.
        assert getter.getName().startsWith("get");
        // Example: getBackendVersion gives setBackendVersion, looked up with the getter's return
        // type as its parameter type.
        String setterName = "set" + getter.getName().substring(3);
        try {
            Method setter = clazz.getMethod(setterName, getter.getReturnType());
            // The generic types are compared as well, so a getter returning List<String> needs a
            // setter taking List<String>, not a raw List.
            if (setter.getParameterTypes().length != 1 || !setter.getParameters()[0].getParameterizedType().equals(getter.getGenericReturnType())
            ) {
                return Optional.empty();
            }
            return Optional.of(setter);

        } catch (NoSuchMethodException e) {
            return Optional.empty();
        }
    }

}
