/*
 * Counts, as a Callable for an executor, the statements the ConnectionFinder matches between two
 * node ids in a given direction, and wraps a non-zero count in a CtCConnection. The constructor
 * turns the direction into the role handed to the finder: SUBJECT for OUT and OBJECT for IN. call
 * just runs buildResult.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.semspect.store.indices.CtCConnection;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import java.util.Set;
import java.util.concurrent.Callable;

public class ConnectionCountTask implements Callable {

    private final CtcIndices index;

    private final long fromId;

    private final long nodeId;

    private final Set<Long> visited;

    private final ConnectionFinder engine;

    private final EdgeDirection direction;

    private final TripleRole role;

    private final TripleRole oppositeRole;

    private final String label;

    public ConnectionCountTask(CtcIndices index, ConnectionFinder engine, String label, long xId, long yId,
            EdgeDirection direction, Set<Long> visited) {
        this.index = index;
        this.engine = engine;
        this.label = label;
        fromId = xId;
        nodeId = yId;
        this.visited = visited;
        this.direction = direction;
        if (direction.equals(EdgeDirection.OUT)) {
            role = TripleRole.SUBJECT;
            oppositeRole = TripleRole.OBJECT;
        } else {
            role = TripleRole.OBJECT;
            oppositeRole = TripleRole.SUBJECT;
        }
    }

    public CtCConnection buildResult() {
        // Only the size of the returned iterator is used; its triples are never read.
        SizedTripleIterator<IdTriple> table = engine.matchIterator(visited, role, fromId, nodeId, new IdTriple(0, 0, 0));
        long results = table.size();
        // A count of zero yields null, so callers must filter nulls out of the task results.
        if (results > 0) {
            CtCConnection connection = new CtCConnection();
            connection.setCenter(label);
            connection.setResults(results);
            // The outsider is the second id, rendered as its dictionary term in the object role.
            connection.setOutsider(index.getDictionary().getTerm(nodeId, TripleRole.OBJECT).toString());
            connection.setConnection(direction);
            return connection;
        }
        return null;
    }

    @Override
    public Object call() {
        return buildResult();
    }

}
