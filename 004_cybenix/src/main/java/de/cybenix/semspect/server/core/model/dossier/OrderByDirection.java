/*
 * Two sort directions, each carrying a lowercase serialization string that is used to parse text
 * back into a constant. It also provides the inversion between the two directions.
 */
package de.cybenix.semspect.server.core.model.dossier;

import de.cybenix.semspect.server.core.error.UnknownOrderByException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

public enum OrderByDirection implements DataTransferObject {
    ASCENDING("asc"),
    DESCENDING("desc");

    private final String serializationString;

    OrderByDirection(String serializationString) {
        this.serializationString = serializationString;
    }


    /**
     * Returns the reverse of this direction.
     *
     * @return The opposite direction.
     */
    public OrderByDirection getOppositeDirection() {
        // The default branch is reachable only if a constant is added without a matching case
        // here.
        return switch (this) {
            case ASCENDING -> DESCENDING;
            case DESCENDING -> ASCENDING;
            default -> throw new IncompatibleClassChangeError();
        };
    }

    public static OrderByDirection getBySerializationString(String direction) {
        for (OrderByDirection orderByDirection : values()) {
            // The input is lowercased before comparing, so "ASC" and "asc" both give ASCENDING. A
            // null argument fails at this call.
            if (orderByDirection.serializationString.equals(direction.toLowerCase())) {
                return orderByDirection;
            }
        }
        // Reached when no constant matches, e.g. for "up".
        throw new UnknownOrderByException(direction);
    }

}
