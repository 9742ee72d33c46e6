/*
 * Holds parameters as raw objects in a map keyed by ParameterKey name and converts them on read
 * through the key's converter. Writes are put-once: every put variant refuses a name that is
 * already present. Reads go through find, which falls back to the key's own default; get throws
 * when that is empty too, and getOrDefault substitutes its argument. copy gives a new map with the
 * same entries, so a store can be extended without changing the original.
 */
package de.cybenix.semspect.server.core.instance;

import de.cybenix.semspect.server.core.exception.ParameterException;
import de.cybenix.semspect.server.core.model.DataVersionIdentity;
import de.cybenix.semspect.server.core.model.DatabaseIdentity;
import de.cybenix.semspect.server.core.model.Label;
import de.cybenix.semspect.server.core.model.SessionIdentity;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryConfigDTO;
import de.cybenix.utils.common.CollectionUtils;
import de.cybenix.utils.common.lazy.Lazies;
import de.cybenix.utils.common.lazy.Lazy;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.tinylog.Logger;

public class ParameterStore
{
    /**
     * The stored value must be a Lazy of the config; each read wraps it in a new Lazy that
     * delegates to the stored one, so a wrong stored type fails only when that new Lazy's get is
     * called, not inside find.
     */
    public static final ParameterKey< Lazy< CategoryConfigDTO > > categoryConfigKey =
            new ParameterKey<>( "CATEGORY_CONFIG", it -> Lazies.of( () -> ( ( Lazy< CategoryConfigDTO > ) it ).get() ) );
    public static final ParameterKey< Label > languageKey = new ParameterKey<>( "LANGUAGE", Label.class );
    /**
     * Casts each element to Label into a new list inside convert, so a wrongly typed element
     * surfaces as a ParameterException from find.
     */
    public static final ParameterKey< List< Label > > dataLanguagesKey = new ParameterKey<>( "DATA_LANGUAGE",
            it -> ( ( List< Object > ) it ).stream().map( a -> ( Label ) a ).collect( Collectors.toList() ) );
    public static final ParameterKey< String > licenseKey = new ParameterKey<>( "LICENSE", String.class );
    public static final ParameterKey< SessionIdentity > sessionIdKey =
            new ParameterKey<>( "SESSION_ID", SessionIdentity.class );
    public static final ParameterKey< DataVersionIdentity > frontendDataVersionKey =
            new ParameterKey<>( "FRONTEND_DATA_VERSION", DataVersionIdentity.class );
    /**
     * Same element-wise cast as the language list, into a new set of DatabaseIdentity.
     */
    public static final ParameterKey< Set< DatabaseIdentity > > userRolesKey = new ParameterKey<>( "USER_ROLES",
            it -> ( ( Set< Object > ) it ).stream().map( a -> ( DatabaseIdentity ) a ).collect( Collectors.toSet() ) );

    // FLAGS
    public static final ParameterKey< Boolean > ignoreCategoryConfigsPropertiesKey =
            new ParameterKey<>( "IGNORE_CATEGORY_CONFIGS_PROPERTIES", Boolean.class );
    public static final ParameterKey< Boolean > ignoreMissingCategoriesKey =
            new ParameterKey<>( "IGNORE_CATEGORY_CONFIG_MISSING_CATEGORIES", Boolean.class );
    public static final ParameterKey< Boolean > customCategoriesDisabledKey =
            new ParameterKey<>( "CUSTOM_CATEGORIES_DISABLED", Boolean.class );
    /**
     * The only key here with a default: find returns 500 when nothing is stored, so get never
     * throws for it.
     */
    public static final ParameterKey< Long > maxObjectsKey = new ParameterKey<>( "MAX_OBJECTS", Long.class, 500L );
    public static final ParameterKey< Route > routeNameKey = new ParameterKey<>( "RouteName", Route.class );
    /**
     * Keyed by the key's name string, so two ParameterKey objects with the same name share one
     * entry.
     */
    private final Map< String, Object > values = CollectionUtils.newHashMap();


    public static ParameterStore create()
    {
        return new ParameterStore();
    }


    public < T > T get( ParameterKey< T > key )
    {
        return find( key ).orElseThrow( () -> new ParameterException( "No parameter for " + key.name + " found" ) );
    }


    /**
     * The key's own default wins over the argument, since find returns it first:
     * getOrDefault(maxObjectsKey, 10L) on an empty store gives 500.
     */
    public < T > T getOrDefault( ParameterKey< T > key, T defaultValue )
    {
        return find( key ).orElse( defaultValue );
    }


    public < T > Optional< T > find( ParameterKey< T > key )
    {
        if ( ! values.containsKey( key.name ) ) {
            // A null default counts as no default, so the result is empty.
            if ( key.defaultValue != null ) {
                return Optional.of( key.defaultValue );
            }
            return Optional.empty();
        }

        Object value = values.get( key.name );

        try {
            return Optional.of( key.convert( value ) );
        }
        catch ( ClassCastException e ) {
            // Reports both the requested key and the class actually stored.
            throw new ParameterException( "Wrong parameter type. Requested parameter: " + key +
                    ". Actual parameter type: " + value.getClass() );
        }
    }


    public < VALUE > ParameterStore put( ParameterKey< VALUE > key, VALUE value )
    {
        // A name can be set only once; a second put for it throws instead of overwriting.
        if ( ! values.containsKey( key.name ) ) {
            values.put( key.name, value );
            return this;
        }
        else throw new ParameterException( "Parameter " + key + " already defined" );
    }


    public ParameterStore putLong( ParameterKey< Long > key, Integer value )
    {
        if ( ! values.containsKey( key.name ) ) {
            // Widens the Integer to long, so the stored value passes Long.class::cast when it is
            // read through a Long key.
            values.put( key.name, ( long ) value );
            return this;
        }
        else throw new ParameterException( "Parameter " + key + " already defined" );
    }


    public < VALUE > ParameterStore putSupplier( ParameterKey< VALUE > key, Supplier<VALUE> supplier){
        if ( ! values.containsKey( key.name ) ) {
            // The supplier runs immediately and only after the duplicate check, so nothing is
            // evaluated for a name that is already defined.
            values.put( key.name, supplier.get() );
            return this;
        }
        else throw new ParameterException( "Parameter " + key + " already defined" );
    }


    public < VALUE > ParameterStore putIfNotNull( ParameterKey< VALUE > key, @Nullable VALUE value )
    {
        // A null value is skipped and the store returned for chaining, so an existing entry is not
        // touched and no duplicate error is raised.
        if ( value == null ) {
            Logger.debug( "Ignoring null value for parameter " + key );
            return this;
        }
        return put( key, value );
    }


    public < VALUE1, VALUE2 > ParameterStore putMapped(
            ParameterKey< VALUE2 > key,
            @Nullable VALUE1 value,
            Function< VALUE1, VALUE2 > mappingFunction )
    {
        // The mapping function runs only for non-null input; its result still goes through the
        // put-once check.
        if ( value == null ) {
            Logger.debug( "Ignoring null value for parameter " + key );
            return this;
        }
        return put( key, mappingFunction.apply( value ) );
    }


    public Label getLanguage()
    {
        // Falls back to Label.DEFAULT when no language was put.
        return getOrDefault( languageKey, Label.DEFAULT );
    }


    public CategoryConfigDTO getCategoryConfig()
    {
        // Throws ParameterException if no config was put; otherwise it unwraps the Lazy that the
        // key's converter builds.
        return get( categoryConfigKey ).get();
    }


    @Nullable
    public String getLicense()
    {
        return get( licenseKey );
    }


    public int getMaxObjects()
    {
        // Narrows the stored long to int, e.g. the default 500 gives 500.
        return get( maxObjectsKey ).intValue();
    }


    public ParameterStore copy()
    {
        ParameterStore st = new ParameterStore();
        // Copies the entries into a new map, so later puts on the copy do not reach this store.
        st.values.putAll( this.values );
        return st;
    }
}
