/*
 * Typed key for ParameterStore: pairs the name under which a raw value is stored with a converter
 * applied on read, plus an optional default that is used when nothing is stored.
 */
package de.cybenix.semspect.server.core.instance;

import java.util.function.Function;

public class ParameterKey< T >
{
    final String name;
    private final Function< Object, T > converter;
    final T defaultValue;


    public ParameterKey( String name, Function< Object, T > converter, T defaultValue )
    {
        this.name = name;
        this.converter = converter;
        this.defaultValue = defaultValue;
    }


    public ParameterKey( String name, Function< Object, T > converter )
    {
        this( name, converter, null );
    }


    /**
     * The Class-based constructors use type::cast, so a stored value of another type makes convert
     * throw ClassCastException, which ParameterStore.find turns into a ParameterException.
     */
    public ParameterKey( String name, Class< T > type )
    {
        this( name, type::cast, null );
    }


    public ParameterKey( String name, Class< T > type, T defaultValue )
    {
        this( name, type::cast, defaultValue );
    }


    public T convert( Object object ) {
        return converter.apply( object );
    }

    @Override
    public String toString()
    {
        return "Parameter{" + "name='" + name + "'}";
    }
}
