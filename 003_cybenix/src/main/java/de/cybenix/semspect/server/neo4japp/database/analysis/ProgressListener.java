package de.cybenix.semspect.server.neo4japp.database.analysis;

import de.cybenix.semspect.server.core.summary.Summary;

import javax.annotation.Nullable;

/**
 * Follows the analysis of a database: start with the totals, then the nodes and relationships
 * done so far, then the result.
 */
public interface ProgressListener {

    void start(long totalNodes, long totalRelationships);

    void update(long nodes, long relationships);

    void finish(@Nullable Summary summary);

    default void nodeDone(long nodes) {
        update(nodes, 0L);
    }

    default void relationshipDone(long relationships) {
        update(0L, relationships);
    }
}
