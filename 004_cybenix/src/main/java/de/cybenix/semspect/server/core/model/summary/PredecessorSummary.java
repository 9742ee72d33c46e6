/*
 * Labeled entity with a predecessor count and a stream of predecessor identifiers.
 */
package de.cybenix.semspect.server.core.model.summary;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.LabeledEntity;

import java.util.stream.Stream;

public interface PredecessorSummary extends LabeledEntity {
    long getPredecessorCount();

    Stream<Identifier> getPredecessors();
}
