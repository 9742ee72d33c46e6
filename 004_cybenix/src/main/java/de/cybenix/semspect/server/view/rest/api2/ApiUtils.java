package de.cybenix.semspect.server.view.rest.api2;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

/**
 * Utility class with static methods.
 * Here are all those null-related conversions collected.
 */
class ApiUtils {
  /**
   * m must be non-null; isMapEmpty calls m.isEmpty() directly.
   */
  static<K,V>
  Map<K,V> nullIfEmpty(Map<K,V> m){
    return
        isMapEmpty(m)
            ? null
            : m;
  }

  /**
   * Only "" becomes null; null passes through, and whitespace-only strings are kept.
   */
  @Nullable
  static String emptyToNull(String s) {
    return
        isEmptyString(s)
            ? null
            : s;
  }

  /**
   * Rejects only ""; a null value passes this check.
   */
  static void requireId(String value){
    if(isEmptyString(value)){
      throw new BadRequestException("Id  can't be empty");
    }
  }

  /**
   * Nullsafe empty-string for null.
   * @param s A nullable string.
   * @return Non-null empty string or argument.
   */
  static String nullToEmpty(@Nullable String s) {
    return
        Objects.isNull(s)
            ? ""
            :s;
  }

  /**
   * Replaces null by the empty list.
   * @param list A (nullable) list.
   * @param <T> The list type.
   * @return Non-null empty list or argument (if non-null).
   */
  static <T> List<T> nullToEmptyList(@Nullable List<T> list){
    return
        Objects.isNull(list)
            ? List.of()
            : list;
  }

  /**
   * A null Boolean counts as false.
   */
  static boolean isTrue(@Nullable Boolean b){
    return
        b == null
            ? Boolean.FALSE
            : b;
  }

  /**
   * Null or non-numeric input, or a value outside the long range, raises a BadRequestException. A
   * leading sign such as "+5" is accepted.
   */
  static void requireNumericId(String s){
    try {
      //noinspection ResultOfMethodCallIgnored
      Long.parseLong(s);
    } catch (NumberFormatException e){
      throw new BadRequestException("ObjectId must be a number" +
          " but is " + s);
    }
  }

  /**
   * Null-safe because the literal is the receiver; null yields false.
   */
  static boolean isEmptyString(String s) {
    return "".equals(s);
  }


  static boolean isMapEmpty(Map<?,?> m){
    return m.isEmpty();
  }

  /**
   * Only "" maps to IGNORE; null is handed on to dataVersionIdOf unchanged.
   */
  static DataVersionId parseIdentifier(String value){
    return isEmptyString(value)
        ? ModelFactory.IGNORE
        : ModelFactory.dataVersionIdOf(value);
  }

  /**
   * Unlike parseIdentifier, this treats null and IGNORE's string form as IGNORE, while "" goes to
   * dataVersionIdOf.
   */
  static DataVersionId parseNonDefaultIdentifier(String value){
    return Objects.isNull(value) || ModelFactory.IGNORE.asString().equals(value)
        ? ModelFactory.IGNORE
        : ModelFactory.dataVersionIdOf(value);
  }

  /**
   * Converts nullable integer to a non-null long, such that
   * null is replaced by some default value.
   * @param value A nullable integer.
   * @return A non-null long.
   */
  public static long toLongOrDefault(Integer value) {
    // The default is 500; an Integer is widened, so 7 becomes 7L.
    return
        Objects.isNull(value)
        ? 500
        : value;
  }

  /**
   * Utility method to return the first non-null object.
   * @param first The first (most preferred) object.
   * @param second The second object.
   * @param <T> The type of the objects.
   * @return {@param first} if non-null. Returns {@param second} otherwise.
   */
  public static <T> T firstNonNull(@Nullable T first, T second) {
    // second is returned as given, so the result can still be null when both are null.
    return
        Objects.isNull(first) ? second : first;
  }

  /**
   * Null or "" selects ROOT_FOLDER; any other string, even whitespace, becomes an identifier.
   */
  public static Identifier parseTypeOrDefault(@Nullable String type) {
    return
        type == null || isEmptyString(type)
            ? ModelFactory.ROOT_FOLDER
            : ModelFactory.identifierOf(type);

  }
}
