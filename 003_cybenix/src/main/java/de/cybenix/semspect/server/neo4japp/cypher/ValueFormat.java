/*
 * Turns a Java value into Cypher literal text according to the chosen format, as used when a
 * parameter value is inlined.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.core.exception.CoreException;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public enum ValueFormat {

    STRING, LONG_ARRAY, REGEX, OTHER;

    public String format(Object obj) {
        switch (this) {
            case STRING -> {
                // Backslashes are doubled before quotes are escaped; the other order would double
                // the backslash added to each quote. it's becomes 'it\'s'.
                return "'" + String.valueOf(obj).replace("\\", "\\\\").replace("'", "\\'") + "'";
            }
            case LONG_ARRAY -> {
                // Expects a List of Longs; [1, 2] renders as "[1, 2]".
                return "[" + ((List<Long>) obj).stream().map(Object::toString).collect(Collectors.joining(", ")) + "]";
            }
            case REGEX -> {
                return "'" + ParameterExpression.replaceEach(obj.toString(), Map.of("\\b", "\\\\b",  "'", "\\'",  "\"", "\\\"",  "\\\\", "\\\\\\")) + "'";
            }
            case OTHER -> {
                return Objects.toString(obj.toString());
            }
            default -> throw new CoreException();
        }
    }
}
