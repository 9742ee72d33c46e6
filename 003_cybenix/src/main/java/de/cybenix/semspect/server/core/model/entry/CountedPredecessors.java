/*
 * A labeled object that also carries a count and a stream of predecessor identifiers.
 */
package de.cybenix.semspect.server.core.model.entry;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.LabeledObject;

import java.util.stream.Stream;

public interface CountedPredecessors extends LabeledObject {
	long getCount();
	Stream<Identifier> getPredecessors();
}
