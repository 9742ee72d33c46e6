/*
 * Converts a request string to a Direction constant after upper-casing it.
 */
package de.cybenix.semspect.server.view.rest;

import de.cybenix.semspect.server.view.rest.model.Direction;

import org.springframework.core.convert.converter.Converter;

public class DirectionConverter implements Converter<String, Direction> {
    @Override
    public Direction convert(String name) {
        // An unmatched name makes valueOf throw IllegalArgumentException, and null input fails on
        // toUpperCase.
        return Direction.valueOf(name.toUpperCase());
    }
}
