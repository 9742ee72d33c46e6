/*
 * Wraps a labeled entity, delegating its label, description, image, categories and identifier to
 * it, and adds a predecessor count plus an optional predecessor stream. of supplies both, while
 * ofCount supplies only the count.
 */
package de.cybenix.semspect.server.core.model.summary;

import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.LabeledEntity;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

public class PredecessorSummaryImpl implements PredecessorSummary {
    private final LabeledEntity node;
    /**
     * Null when built by ofCount; as a Java stream it can be consumed only once.
     */
    private final Stream<Identifier> predecessors;
    /**
     * Stored as given and not checked against the stream's length.
     */
    private final long predecessorCount;

    private PredecessorSummaryImpl(LabeledEntity node, @Nullable Stream<Identifier> predecessors, long predecessorCount) {
        this.node = node;
        this.predecessors = predecessors;
        this.predecessorCount = predecessorCount;
    }

    public static PredecessorSummaryImpl of(LabeledEntity node, Stream<Identifier> predecessors, long predecessorCount) {
        return new PredecessorSummaryImpl(node, predecessors, predecessorCount);
    }

    public static PredecessorSummaryImpl ofCount(LabeledEntity node, long predecessorCount) {
        return new PredecessorSummaryImpl(node, null, predecessorCount);
    }

    @Override
    public Optional<String> getDescription() {
        return node.getDescription();
    }

    @Override
    public Optional<String> getImageUrl() {
        return node.getImageUrl();
    }

    @Override
    public Optional<String> getLabel() {
        return node.getLabel();
    }

    @Override
    public long getPredecessorCount() {
        return predecessorCount;
    }

    @Override
    public Stream<Identifier> getPredecessors() {
        // Throws ServerError when only the count was fetched; otherwise it returns the same stream
        // instance each time, so a second terminal operation on it fails.
        if (predecessors == null)
            throw new ServerError("Predecessors were not fetched.");
        return predecessors;
    }

    @Override
    public Collection<Concept> getCategories() {
        return node.getCategories();
    }

    @Override
    public Identifier getIdentifier() {
        return node.getIdentifier();
    }
}
