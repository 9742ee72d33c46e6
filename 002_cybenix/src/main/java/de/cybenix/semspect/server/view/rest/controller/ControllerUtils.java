/*
 * Static helpers that controllers use to normalize nullable request values, pick defaults, and
 * reject invalid ids with InvalidInputException. Emptiness here means exactly the empty string, so
 * whitespace never counts as blank.
 */
package de.cybenix.semspect.server.view.rest.controller;

import de.cybenix.semspect.server.core.exception.InvalidInputException;
import de.cybenix.semspect.server.core.model.DataVersionIdentity;
import de.cybenix.semspect.server.core.model.FacetFactory;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

class ControllerUtils
{
    /**
     * map must be non-null, because isMapEmpty calls map.isEmpty() directly.
     */
    static <K, V> Map<K, V> nullIfEmpty( final Map<K, V> map )
    {
        return isMapEmpty( map )
               ? null
               : map;
    }


    /**
     * Only the exact empty string maps to null; '  ' is returned unchanged, and null comes back as
     * null.
     */
    @Nullable
    static String nullIfBlank( final String in )
    {
        return isEmptyString( in )
               ? null
               : in;
    }

    /**
     * Check that first argument is not blank and throw and exception otherwise
     */
    static void requireNonBlankId( final String id )
    {
        // Only '' is rejected; a null or whitespace-only id passes this check.
        if ( isEmptyString( id ) )
        {
            throw new InvalidInputException( "Id  can't be empty" );
        }
    }

    static String emptyIfNull( @Nullable final String source )
    {
        if ( Objects.isNull( source ) )
        {
            return "";
        }

        return source;
    }


    static <T> List<T> emptyListIfNull( @Nullable final List<T> in )
    {
        if ( Objects.isNull( in ) )
        {
            return List.of();
        }

        return in;
    }


    static boolean isTrue( @Nullable final Boolean in )
    {
        if ( in == null )
        {
            return false;
        }

        return in;
    }


    /**
     * Check that id parameter is numeric and throw an exceptiong otherwise
     */
    static void requireNumericId( final String objectId )
    {
        try
        {
            // Parsing into a long checks both digits and range: '42' and '-5' pass, while '12a',
            // '' and '99999999999999999999' (above Long.MAX_VALUE) raise NumberFormatException,
            // which is rethrown as InvalidInputException.
            Long.parseLong( objectId );
        }
        catch ( final NumberFormatException e )
        {
            throw new InvalidInputException( "ObjectId must be a number but is " + objectId );
        }
    }


    static boolean isEmptyString( final String key )
    {
        return "".equals( key );
    }


    static boolean isMapEmpty( final Map<?, ?> map )
    {
        return map.isEmpty();
    }


    static DataVersionIdentity categoryOrDefault( final String category )
    {
        // The empty string selects the default category; null goes on to FacetFactory.fromId,
        // unlike in parseCategory.
        return isEmptyString( category )
               ? FacetFactory.DEFAULT_CATEGORY
               : FacetFactory.fromId( category );
    }


    static DataVersionIdentity parseCategory( final String category )
    {
        // Both null and the default category's own id map to the constant DEFAULT_CATEGORY; an
        // empty string is passed on to fromId.
        if ( Objects.isNull( category ) || FacetFactory.DEFAULT_CATEGORY.getId().equals( category ) )
        {
            return FacetFactory.DEFAULT_CATEGORY;
        }

        return FacetFactory.fromId( category );
    }


    public static long intOrDefault500( final Integer maxObjects )
    {
        // Example: null gives 500, and 20 gives 20L, widened from Integer to long.
        if ( Objects.isNull( maxObjects ) )
        {
            return 500;
        }
        return maxObjects;
    }


    public static <T> T orElse( @Nullable final T maybe, final T elseValue )
    {
        if ( Objects.isNull( maybe ) )
        {
            return elseValue;
        }

        return maybe;
    }
}
