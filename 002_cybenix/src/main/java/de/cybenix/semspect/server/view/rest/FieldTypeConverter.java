/*
 * A Spring converter that upper-cases a request string before Direction2.valueOf, so lower- and
 * mixed-case spellings match the constant names. A name with no matching constant makes valueOf
 * throw IllegalArgumentException.
 */
package de.cybenix.semspect.server.view.rest;

import de.cybenix.semspect.server.view.rest.model.Direction2;

import org.springframework.core.convert.converter.Converter;

public class FieldTypeConverter implements Converter<String, Direction2> {

    @Override
    public Direction2 convert(String source) {
        return Direction2.valueOf(source.toUpperCase());
    }
}
