/*
 * Builds a ClauseList and exposes the relationship pattern created for each edge.
 */
package de.cybenix.semspect.server.neo4japp.clausebuilder;

import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.neo4japp.cypher.RelationshipPattern;

import java.util.Map;

public interface Scope {
	ClauseList build();

	Map<Edge, RelationshipPattern> getPropertyContainers();
}
