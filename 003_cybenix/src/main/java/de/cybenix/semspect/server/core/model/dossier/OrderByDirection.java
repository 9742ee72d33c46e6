/*
 * Sort direction for dossier queries, parsed from and tied to the strings "asc" and "desc".
 */
package de.cybenix.semspect.server.core.model.dossier;

import de.cybenix.semspect.server.core.exception.UnexpectedStateException;
import de.cybenix.semspect.server.core.exception.UnknownOrderByException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

public enum OrderByDirection implements DataTransferObject {
    ASCENDING("asc"), DESCENDING("desc");

    private final String serializationString;

    OrderByDirection(String serializationString) {
        this.serializationString = serializationString;
    }

    /**
     * The default branch only satisfies the compiler's need for a return on every path; both
     * constants are handled above.
     */
    public OrderByDirection getOppositeDirection() {
        switch (this) {
            case ASCENDING:
                return DESCENDING;
            case DESCENDING:
                return ASCENDING;
            default:
                throw new UnexpectedStateException("Unknown order by direction " + this);
        }
    }

    /**
     * The input is lowercased first, so "ASC" and "asc" both give ASCENDING; null input fails on
     * toLowerCase, and no match throws UnknownOrderByException.
     */
    public static OrderByDirection getBySerializationString(String serialization) {
        for (OrderByDirection direction : values()) {
            if (direction.serializationString.equals(serialization.toLowerCase())) {
                return direction;
            }
        }
        throw new UnknownOrderByException(serialization);
    }

}
