package de.cybenix.semspect.server.neo4japp.database;

import de.cybenix.utils.collections.CollectionUtils;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.neo4j.graphdb.Label;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.Relationship;
import org.neo4j.graphdb.RelationshipType;
import org.neo4j.graphdb.Result;

/**
 * A session against the graph database.
 */
public interface GraphSession extends AutoCloseable {

	/**
	 * @param query       query without any external parameters
	 * @return the query results
	 */
	Result run(String query);
	/**
	 * @param query       query to run
	 * @param parameters  the parameters of the query as a {@link Map}
	 * @return the query's result
	 */
	Result run(String query, Map<String, Object> parameters);

	/**
	 * @return the currently available labels
	 */
	Iterable<Label> labels();
	/**
	 * @return the labels currently in use
	 */
	Iterable<Label> labelsInUse();

	/**
	 * Wraps labelsInUse() so it can be concatenated and de-duplicated, as in
	 * GraphStatistics.allLabels.
	 */
	default Stream<Label> streamLabelsInUse(){
		return CollectionUtils.stream(labelsInUse());
	}

	Iterable<String> propertyKeys();

	default Stream<String> streamPropertyKeys(){
		return CollectionUtils.stream(propertyKeys());
	}

	Iterable<RelationshipType> relationshipTypes();

	/**
	 * The id must exist; the outcome for a missing id depends on the implementation.
	 */
	Node nodeById(long id);

	Stream<Node> allNodes();

	Stream<Relationship> allRelationships();

	Relationship relationshipById(long id);

	Optional<Long> lastCommittedTxId();

	Optional<String> currentUser();

	Set<String> currentUserRoles();

	boolean hasProcedure(String procedureName);

	/**
	 * Commits all changes made so far
	 */
	void commit();

	/**
	 * Roll back anything recorded so far
	 */
	void rollback();

	/**
	 * Close the session
	 */
	@Override
	void close();

}
