/*
 * Relation direction used as a transfer value, with an inverse and a fixed serialization order.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.exception.InvalidModelException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Comparator;

public enum Direction implements DataTransferObject
{
    INCOMING,
    OUTGOING,
    BIDIRECTIONAL;

    /**
     * Sorts BIDIRECTIONAL first, then OUTGOING, then INCOMING: compare(OUTGOING, INCOMING) gives
     * -1, compare(INCOMING, OUTGOING) falls through to 1, and equal values give 0.
     */
    public static final Comparator<Direction> DIRECTION_SERIALIZATION_COMPARATOR
            = (wrapper1, wrapper2) ->
    {
        if (wrapper1 == wrapper2)
        {
            return 0;
        }
        if (wrapper1 == Direction.BIDIRECTIONAL)
        {
            return -1;
        }
        else
        {
            if ((wrapper1 == Direction.OUTGOING) && (wrapper2 == Direction.INCOMING))
            {
                return -1;
            }
            else
            {
                return 1;
            }
        }
    };

    /**
     * Swaps INCOMING and OUTGOING; BIDIRECTIONAL is its own inverse.
     */
    public Direction getInverseDirection()
    {
        switch (this)
        {
            case INCOMING:
                return OUTGOING;
            case OUTGOING:
                return INCOMING;
            case BIDIRECTIONAL:
                return BIDIRECTIONAL;
            // Reached only if a constant is added without a case here.
            default:
                throw new InvalidModelException("Unknown direction " + this);
        }
    }
}
