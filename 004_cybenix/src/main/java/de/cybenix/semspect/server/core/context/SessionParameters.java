/*
 * Stores raw parameter values in a map keyed by each SessionParameter's name and converts them on
 * every read through that parameter's converter. When a key is absent, a read falls back to the
 * parameter's own default. Any put variant that stores a value throws ConfigurationError if the
 * name is already present, and copy() gives a separate map to extend. The typed getters all build
 * on find: getOrThrow, getOrDefault, and shortcuts for language, category config and maximum
 * object count.
 */
package de.cybenix.semspect.server.core.context;

import static de.cybenix.utils.memo.Memoize.lazy;

import de.cybenix.semspect.server.core.error.ConfigurationError;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.Locator;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryConfigDTO;
import de.cybenix.utils.collect.CollectionUtils;
import de.cybenix.utils.memo.ResettableSupplier;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.tinylog.Logger;

/**
 * Configuration container for request parameters.
 *
 * <p>Define new session parameters by creating constant {@link SessionParameter}s.
 */
public class SessionParameters {

  /**
   * Lazily supplied category config
   */
  public static final SessionParameter<ResettableSupplier<CategoryConfigDTO>> CATEGORY_CONFIG =
      new SessionParameter<>("CATEGORY_CONFIG", (o) -> lazy(() -> ((ResettableSupplier<CategoryConfigDTO>)o).get()));
  /**
   * optional
   */
  public static final SessionParameter<Keyword> LANGUAGE =
      new SessionParameter<>("LANGUAGE", Keyword.class);
  /**
   * Stored under the key "DATA_LANGUAGE". The converter casts each list element to Keyword, so an
   * element of another type fails inside find and becomes a ConfigurationError.
   */
  public static final SessionParameter<List<Keyword>> DATA_LANGUAGES =
      new SessionParameter<>(
              "DATA_LANGUAGE",
              (Function<Object, List<Keyword>>) o -> ((List<Object>)o).stream().map(o1 -> (Keyword)o1).collect(Collectors.toList()));
  /**
   * optional
   */
  public static final SessionParameter<SessionIdentifier> SESSION_ID =
      new SessionParameter<>("SESSION_ID", SessionIdentifier.class);
  public static final SessionParameter<DataVersionId> FRONTEND_DATA_VERSION =
      new SessionParameter<>("FRONTEND_DATA_VERSION", DataVersionId.class);
  /**
   * Converts element by element in the same way, into a new set of Locator.
   */
  public static final SessionParameter<Set<Locator>> USER_ROLES =
      new SessionParameter<>("USER_ROLES", (Function<Object, Set<Locator>>) o -> ((Set<Object>)o).stream().map(o1 -> (Locator)o1).collect(Collectors.toSet()));
  /**
   * optional
   */
  public static final SessionParameter<Boolean> IGNORE_CATEGORY_CONFIGS_PROPERTIES =
      new SessionParameter<>("IGNORE_CATEGORY_CONFIGS_PROPERTIES", Boolean.class);
  public static final SessionParameter<Boolean> IGNORE_CATEGORY_CONFIG_MISSING_CATEGORIES =
      new SessionParameter<>("IGNORE_CATEGORY_CONFIG_MISSING_CATEGORIES", Boolean.class);
  public static final SessionParameter<Boolean> CUSTOM_CATEGORIES_DISABLED =
      new SessionParameter<>("CUSTOM_CATEGORIES_DISABLED", Boolean.class);
  /**
   * Defaults to 500 when unset, so find and getOrThrow never fail for it. Stored values must be
   * Long, which is why putAsLong widens an Integer.
   */
  public static final SessionParameter<Long> MAX_OBJECTS =
      new SessionParameter<>("MAX_OBJECTS", Long.class, 500l);
  /**
   * The key "RouteName" equals RouteName.ROUTE_NAME_KEY.
   */
  public static final SessionParameter<RouteName> ROUTE_NAME =
      new SessionParameter<>("RouteName", RouteName.class);
  public static final SessionParameter<ScopeIdentifier> DATASTORE =
      new SessionParameter<>("DATASTORE", ScopeIdentifier.class);
  /**
   * optional
   */
  public static final SessionParameter<Boolean> SKIP_OFFLINE_CHECK =
      new SessionParameter<>("SKIP_OFFLINE_CHECK", Boolean.class, true);
  /**
   * Raw values by parameter name; two SessionParameter constants with the same name would share
   * one slot.
   */
  private final Map<String, Object> parameters;

  public SessionParameters() {
    parameters = CollectionUtils.newMap();
  }

  public static SessionParameters create() {
    return new SessionParameters();
  }

  public <T> T getOrThrow(SessionParameter<T> parameter) {
    return find(parameter)
        .orElseThrow(() -> new ConfigurationError("No parameter for " + parameter.name + " found"));
  }

  /**
   * The given default is used only when find is empty, that is, when the key is unset and the
   * parameter has no default of its own.
   */
  public <T> T getOrDefault(SessionParameter<T> parameter, T defaultValue) {
    return find(parameter).orElse(defaultValue);
  }

  public <T> Optional<T> find(SessionParameter<T> parameter) {
    if (!parameters.containsKey(parameter.name)) {
      // An absent key yields the parameter's default without running the converter.
      if (parameter.defaultValue != null) {
        return Optional.of(parameter.defaultValue);
      } else {
        return Optional.empty();
      }
    }
    var value = parameters.get(parameter.name);
    try {
      // A ClassCastException from the converter is rethrown as ConfigurationError naming the
      // parameter and the stored value's class. For CATEGORY_CONFIG the cast runs later, inside
      // the returned supplier, so a mismatch there surfaces from get() instead.
      return Optional.of(parameter.convert(value));
    } catch (ClassCastException e) {
      throw new ConfigurationError(
          "Wrong parameter type. Requested parameter: "
              + parameter
              + ". Actual parameter type: "
              + value.getClass());
    }
  }

  public <VALUE> SessionParameters put(SessionParameter<VALUE> parameter, VALUE value) {
    // Names are write-once: a second put for the same name throws instead of overwriting.
    if (parameters.containsKey(parameter.name)) {
      throw new ConfigurationError("Parameter " + parameter + " already defined");
    } else {
      parameters.put(parameter.name, value);
    }
    return this;
  }

  public SessionParameters putAsLong(SessionParameter<Long> parameter, Integer value) {
    if (parameters.containsKey(parameter.name)) {
      throw new ConfigurationError("Parameter " + parameter + " already defined");
    } else {
      // Widens to long so that MAX_OBJECTS's Long.class cast accepts the value; for example, 200
      // is stored as 200L. A null Integer fails on unboxing.
      parameters.put(parameter.name, value.longValue());
    }
    return this;
  }

  /**
   * This stores the supplier's result, so find passes the value to the parameter's converter.
   */
  public <VALUE> SessionParameters putSupplier(SessionParameter<VALUE> parameter, Supplier<VALUE> supplier) {
    if (parameters.containsKey(parameter.name)) {
      throw new ConfigurationError("Parameter " + parameter + " already defined");
    } else {
      // The supplier is called once, and only after the duplicate check has passed.
      parameters.put(parameter.name, supplier.get());
    }
    return this;
  }

  public <VALUE> SessionParameters putIfNotNull(SessionParameter<VALUE> parameter, @Nullable VALUE value) {
    // Skipping null leaves the key absent, so find falls back to the parameter default instead of
    // converting null.
    if (value == null) {
      Logger.debug("Ignoring null value for parameter "+parameter);
      return this;
    }
    return put(parameter, value);
  }

  public <VALUE1, VALUE2> SessionParameters putMapped(SessionParameter<VALUE2> parameter, @Nullable VALUE1 value, Function<VALUE1, VALUE2> mapper) {
    if (value == null) {
      Logger.debug("Ignoring null value for parameter "+parameter);
      return this;
    }
    // The mapper runs only on a non-null value, and its result still goes through put's duplicate
    // check.
    return put(parameter, mapper.apply(value));
  }

  public Keyword getLanguage() {
    // Returns Keyword.EMPTY when LANGUAGE is unset.
    return getOrDefault(LANGUAGE, Keyword.EMPTY);
  }

  public CategoryConfigDTO getCategoryConfig() {
    // Throws ConfigurationError when CATEGORY_CONFIG is unset. Each call runs find, whose
    // converter wraps the stored supplier in a new lazy supplier, and then evaluates that wrapper,
    // so the DTO returned is whatever the stored supplier's get yields on this call.
    return getOrThrow(CATEGORY_CONFIG).get();
  }

  public int getMaxObjects() {
    // With nothing stored this returns 500. intValue narrows the long, so a value outside the int
    // range does not survive unchanged.
    return getOrThrow(MAX_OBJECTS).intValue();
  }

  public SessionParameters copy() {
    // Copies the entries into a fresh map, so a put on either object does not affect the other.
    // The stored values themselves are shared, and keys already present stay write-once in the
    // copy.
    SessionParameters copy = new SessionParameters();
    copy.parameters.putAll(this.parameters);
    return copy;
  }
}
