/*
 * Holds the parameters of one request context in a string-keyed map, with typed access through
 * ParameterKey constants. Each key can be set once; setting it again throws GeneralError. Values
 * are stored as given and converted to the key's type when read, and a key's own default is
 * returned while nothing is stored. Copies share the stored values but can differ in the keys set
 * afterwards.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.exception.GeneralError;
import de.cybenix.semspect.server.core.model.DataStore;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.UserRole;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryConfigDTO;
import de.cybenix.utils.memo.LazyValue;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.tinylog.Logger;

import static de.cybenix.utils.collections.CollectionUtils.newMap;
import static de.cybenix.utils.memo.Memoizers.lazy;

public class ContextParameters {

    /**
     * The stored value must be a LazyValue. The casts happen inside the new lazy value, so a
     * wrongly typed config shows up when getCategoryConfig reads it, not inside find.
     */
    public static final ParameterKey<LazyValue<CategoryConfigDTO>> categoryConfigParameter
            = new ParameterKey<>(
                    "CATEGORY_CONFIG",
                value -> lazy(
                        () -> (CategoryConfigDTO) ((LazyValue<?>) value).get()
                )
    );
    public static final ParameterKey<Text> languageParameter = new ParameterKey<>("LANGUAGE", Text.class);
    /**
     * Each element is cast to Text on read, and the result is a new list.
     */
    public static final ParameterKey<List<Text>> dataLanguageParameter = new ParameterKey<>(
            "DATA_LANGUAGE",
            value -> ((List<?>) value).stream().map(Text.class::cast).collect(Collectors.toList())
    );
    public static final ParameterKey<SessionIdentifier> sessionIdParameter = new ParameterKey<>("SESSION_ID", SessionIdentifier.class);
    public static final ParameterKey<DataVersionId> frontendDataVersionParameter
            = new ParameterKey<>("FRONTEND_DATA_VERSION", DataVersionId.class);
    /**
     * Elements are cast to UserRole and collected into a new set, so duplicates collapse.
     */
    public static final ParameterKey<Set<UserRole>> userRolesParameter = new ParameterKey<>(
            "USER_ROLES",
            value -> ((Set<?>) value).stream().map(UserRole.class::cast).collect(Collectors.toSet())
    );
    public static final ParameterKey<Boolean> ignoreCategoryConfigsPropertiesParameter =
            new ParameterKey<>("IGNORE_CATEGORY_CONFIGS_PROPERTIES", Boolean.class);
    public static final ParameterKey<Boolean> ignoreMissingCategoriesParameter =
            new ParameterKey<>("IGNORE_CATEGORY_CONFIG_MISSING_CATEGORIES", Boolean.class);
    public static final ParameterKey<Boolean> customCategoriesDisabledParameter =
            new ParameterKey<>("CUSTOM_CATEGORIES_DISABLED", Boolean.class);
    /**
     * Defaults to 500 when unset, so get never fails for this key.
     */
    public static final ParameterKey<Long> maxObjectsParameter = new ParameterKey<>(
            "MAX_OBJECTS",
            Long.class,
            500L
    );

    /**
     * The key string matches Route.ROUTE_NAME_KEY, the name under which a Route presents itself as
     * an attribute.
     */
    public static final ParameterKey<Route> routeParameter = new ParameterKey<>("RouteName", Route.class);
    public static final ParameterKey<DataStore> datastoreParameter =
            new ParameterKey<>("DATASTORE", DataStore.class);
    /**
     * Defaults to true, so reading it without setting yields true.
     */
    public static final ParameterKey<Boolean> skipOfflineCheckParameter =
            new ParameterKey<>("SKIP_OFFLINE_CHECK", Boolean.class, true);

    private final Map<String, Object> values = newMap();

    public static ContextParameters create() {
        return new ContextParameters();
    }

    /**
     * Throws GeneralError when the key is neither set nor has a default.
     */
    public <T> T get(ParameterKey<T> parameter) {
        return find(parameter)
                .orElseThrow(() -> new GeneralError("No parameter for " + parameter.key + " found"));
    }

    /**
     * The key's own default comes first. Example: getOrDefault(maxObjectsParameter, 10L) returns
     * 500 while unset, because find already yields 500.
     */
    public <T> T getOrDefault(ParameterKey<T> parameter, T value) {
        return find(parameter).orElse(value);
    }

    /**
     * Wraps the converted value in Optional.of, so a converter that returned null would throw
     * here. A ClassCastException raised during conversion becomes GeneralError naming the key and
     * the actual value class.
     */
    public <T> Optional<T> find(ParameterKey<T> parameter) {
        if (!values.containsKey(parameter.key)) {
            if (parameter.defaultValue != null) {
                return Optional.of(parameter.defaultValue);
            }
            return Optional.empty();
        }
        final var o = values.get(parameter.key);
        try {
            return Optional.of(parameter.convert(o));
        } catch (ClassCastException e) {
            throw new GeneralError(
                    "Wrong parameter type. Requested parameter: " +
                    parameter + ". Actual parameter type: " + o.getClass()
            );
        }
    }

    // set parameter
    public <VALUE> ContextParameters set(ParameterKey<VALUE> parameter, VALUE value) {
        // Write-once: a second set for the same key throws instead of overwriting.
        if (!values.containsKey(parameter.key)) {
            values.put(parameter.key, value);
        } else {
            throw new GeneralError("Parameter " + parameter + " already defined");
        }
        return this;
    }

    /**
     * Stores a Long made from the Integer, so reads through a Long-typed key such as
     * maxObjectsParameter get the expected type.
     */
    public ContextParameters setLong(ParameterKey<Long> parameter, Integer integer) {
        if (!values.containsKey(parameter.key)) {
            values.put(parameter.key, integer.longValue());
        } else {
            throw new GeneralError("Parameter " + parameter + " already defined");
        }
        return this;
    }

    /**
     * The supplier is called only when the key is still free, and is evaluated at once rather than
     * stored.
     */
    public <VALUE> ContextParameters setSupplier(ParameterKey<VALUE> parameter, Supplier<VALUE> supplier) {
        if (!values.containsKey(parameter.key)) {
            values.put(parameter.key, supplier.get());
        } else {
            throw new GeneralError("Parameter " + parameter + " already defined");
        }
        return this;
    }

    /**
     * A null value leaves the parameters unchanged instead of storing null; otherwise it behaves
     * like set, including the duplicate check.
     */
    public <VALUE> ContextParameters setIfPresent(ParameterKey<VALUE> parameter, @Nullable VALUE value) {
        if (value == null) {
            Logger.debug("Ignoring null value for parameter " + parameter);
            return this;
        }
        return set(parameter, value);
    }

    public <VALUE1, VALUE2> ContextParameters setMapped(ParameterKey<VALUE2> parameter,
                                                        @Nullable VALUE1 value,
                                                        Function<VALUE1, VALUE2> function
    ) {
        // The function is applied only to non-null input; its result goes through set and its
        // duplicate check.
        if (value == null) {
            Logger.debug("Ignoring null value for parameter " + parameter);
            return this;
        }
        return set(parameter, function.apply(value));
    }

    public Text getLanguage() {
        return getOrDefault(languageParameter, Text.EMPTY);
    }

    /**
     * Throws GeneralError when no category config was set; the lazy value is read on each call.
     */
    public CategoryConfigDTO getCategoryConfig() {
        return get(categoryConfigParameter).get();
    }

    /**
     * Narrows the stored long to int, so values above Integer.MAX_VALUE wrap around.
     */
    public int getMaxObjects() {
        return get(maxObjectsParameter).intValue();
    }

    public ContextParameters copy() {
        // putAll copies the entries only, so both instances refer to the same value objects, and
        // keys already present stay write-once in the copy.
        final var copy = new ContextParameters();
        copy.values.putAll(this.values);
        return copy;
    }
}
