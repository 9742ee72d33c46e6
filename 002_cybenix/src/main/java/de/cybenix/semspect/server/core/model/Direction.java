/*
 * Edge directions, each with an inverse, plus a fixed order used for serialization.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.exception.ConfigurationException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Comparator;

public enum Direction implements DataTransferObject {
	INCOMING, OUTGOING, BIDIRECTIONAL;

	/**
	 * Sorts BIDIRECTIONAL first, then OUTGOING, then INCOMING. For example, (OUTGOING, INCOMING)
	 * gives -1 and (INCOMING, BIDIRECTIONAL) gives 1.
	 */
	public static final Comparator<Direction> DIRECTION_SERIALIZATION_COMPARATOR =
			( left, right) -> {
				if ( left == right) {
					return 0;
				} else if ( left == BIDIRECTIONAL) {
					return - 1;
				} else if ( left == OUTGOING && right == INCOMING) {
					return - 1;
				} else {
					return 1;
				}
			};


	public Direction getInverseDirection() {
		switch ( this) {
			case INCOMING:
				return OUTGOING;
			case OUTGOING:
				return INCOMING;
			case BIDIRECTIONAL:
				return BIDIRECTIONAL;
			// Reached only if a constant exists that has no case here.
			default:
				throw new ConfigurationException( "Unknown direction " + this);
		}
	}
}
