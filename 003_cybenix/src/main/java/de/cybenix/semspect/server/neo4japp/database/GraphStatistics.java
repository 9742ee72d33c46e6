package de.cybenix.semspect.server.neo4japp.database;

import de.cybenix.semspect.server.core.util.TypeConverters;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

import java.util.stream.Stream;

import org.neo4j.graphdb.Label;
import org.neo4j.graphdb.Result;

/**
 * Collection of useful Cypher queries regarding the statistics
 * of a graph database.
 */
public class GraphStatistics {

	/**
	 * @return the total count of nodes
	 */
	public static long countNodes(GraphSession s) {
		// count() always returns one row, even on an empty graph, so next() has a record.
		try (Result result = s.run("match (n) return count(n) as count")){
			return TypeConverters.asLong(result.next().get("count"));
		}
	}

	/**
	 * @return the total count of relationships
	 */
	public static long countRelationships(GraphSession s) {
		// The directed pattern counts each relationship once, not once per endpoint.
		try (Result result = s.run("match ()-[r]->() return count(r) as count")){
			return TypeConverters.asLong(result.next().get("count"));
		}
	}

	/**
	 * @return the distinct labels of all nodes in the database
	 */
	public static Stream<Label> nodeLabels(GraphSession s) {
		// Scans every node and yields only the labels actually present on nodes. It uses the
		// session variant, so the session stays open.
		return QueryStreams.streamQuery(s,"match (n) with distinct labels(n) as labels unwind labels as label return distinct label", QueryParams.empty())
				.map(m -> (String) m.get("label"))
				.map(Label::label);
	}

	/**
	 * @return {@link #nodeLabels(GraphSession)} and {@link GraphSession#streamLabelsInUse()} concatenated
	 * and de-duplicated
	 */
	public static Stream<Label> allLabels(GraphSession s) {
		return Stream.concat(nodeLabels(s), s.streamLabelsInUse()).distinct();
	}

	/**
	 * @return true if database has a neo4j enterprise edition as backend
	 */
	public static boolean isEnterprise(GraphSession s) {
		// A component with an empty versions list gives no row after unwind. The edition is
		// compared case-sensitively with "enterprise".
		try (Result result = s.run("call " + "dbms.components() yield name, versions, edition unwind versions as version return edition AS edition")) {
			return result.stream()
					.anyMatch(r -> "enterprise".equals(r.get("edition")));
		}
	}
}
