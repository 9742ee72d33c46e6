/*
 * Maps the three relation directions to lowercase JSON strings: @JsonValue writes the stored
 * value, and @JsonCreator reads it back through fromValue.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Direction of a relation seen from the node it is expanded from
 */
public enum Direction {
    INCOMING("incoming"),
    OUTGOING("outgoing"),
    BIDIRECTIONAL("bidirectional");

    private final String value;

    Direction(String v) {
        value = v;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    @JsonCreator
    public static Direction fromValue(String v) {
        // A linear, case-sensitive match, so "Incoming" or a null input falls through to the
        // exception and the value is rejected.
        for (Direction b : Direction.values()) {
            if (b.value.equals(v)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + v + "'");
    }
}
