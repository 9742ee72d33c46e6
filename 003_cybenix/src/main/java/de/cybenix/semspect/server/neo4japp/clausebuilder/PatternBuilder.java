/*
 * Per-query context built on TraversalContext that maps graph-model elements to Cypher patterns.
 * Node patterns are looked up in a map the caller supplies, and relationship patterns are built
 * here and recorded per edge for later lookup. A stack of expressions is pushed and popped by the
 * caller during traversal. Predecessor and relationship expressions come from a
 * PredecessorClauseCache through select: a value the cache already holds is used first, and
 * otherwise a new one is built only when the node is the root and the Endpoints settings ask for
 * it.
 */
package de.cybenix.semspect.server.neo4japp.clausebuilder;

import de.cybenix.semspect.server.core.exception.InternalException;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.support.traversal.TraversalContext;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.Expression;
import de.cybenix.semspect.server.neo4japp.cypher.ExpressionList;
import de.cybenix.semspect.server.neo4japp.cypher.NodePattern;
import de.cybenix.semspect.server.neo4japp.cypher.QuotedName;
import de.cybenix.semspect.server.neo4japp.cypher.RelationshipPattern;
import de.cybenix.semspect.server.neo4japp.cypher.RelationshipType;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;
import java.util.function.Supplier;

import org.tinylog.Logger;

class PatternBuilder extends TraversalContext {
	/**
	 * Supplied by the caller; every node passed to nodePattern must be a key here, or nodePattern
	 * throws.
	 */
	private final Map<Node2, NodePattern> nodePatterns;
	private final CypherFactory factory;
	/**
	 * expressionList copies the current contents from bottom to top, so later push and pop calls
	 * do not change a list that was already built.
	 */
	private final Stack<Expression> expressions = new Stack<>();
	private final Map<Edge, RelationshipPattern> relationships = CollectionUtils.newMap();

	private final PredecessorClauseCache cache;
	private final Endpoints endpoints;

	PatternBuilder(Node2 rootNode, Map<Node2, NodePattern> nodePatterns, CypherFactory factory, Endpoints endpoints) {
		super(rootNode);
		this.nodePatterns = nodePatterns;
		this.factory = factory;
		this.cache = new PredecessorClauseCache(factory);
		this.endpoints = endpoints;
	}

	ExpressionList expressionList() {
		return factory.expressionList(new ArrayList<>(expressions));
	}

	void push(Expression expression) {
		expressions.push(expression);
	}

	void pop() {
		expressions.pop();
	}

	RelationshipPattern relationship(Node2 start, Node2 end, Edge link, boolean inverted) {
		// Looks up both node patterns directly in the map, without the check that nodePattern
		// performs.
		return relationship(nodePatterns.get(start), nodePatterns.get(end), link, inverted);
	}

	RelationshipPattern relationship(NodePattern start, NodePattern end, Edge link, boolean inverted) {
		Logger.debug("Building relationship for {}", link);
		var label = labelOf(link);
		// inverted flips the edge's own direction, for use when the pattern is written from the
		// other end.
		var direction = inverted ? link.getDirection().getInverseDirection() : link.getDirection();
		RelationshipPattern r;
		// A variable is needed only when the edge has a property filter, or when optional
		// endpoints are set and isRootedBy holds for this edge. Both visitEdge and relationshipFor
		// later reach the pattern through relationshipOf.
		if (link.getPropertyFilter().isEmpty() && (!endpoints.isOptional() || !isRootedBy(link))) {
			// Relationship without variable
			Logger.debug("No property filter on relation and description not in answer elements. No Variable required");

			r = factory.relationshipPattern(start, label, end, direction);
		} else {
			Logger.debug("Property filter on relation. Variable required");
			// Relationship with variable
			var name = start.requireVariable() + "_to_" + end.requireVariable();
			r = factory.relationshipPattern(start, label, end, direction, name);
		}
		Logger.debug("Built relationship {} for description {}", r, link);
		// Recorded so that relationshipOf and relationships() can find the pattern; building the
		// same edge again replaces the earlier entry.
		relationships.put(link, r);
		return r;
	}

	RelationshipType labelOf(Edge link) {
		var labelled = link.getRelation();
		// The top relationship uses the fixed RelationshipType.NONE rather than a named label.
		if (labelled.isTopRelation()) {
			Logger.debug("Top relationship");
			return RelationshipType.NONE;
		}
		return factory.relationshipType(labelled.getIdentifier().asString());
	}

	/**
	 * A plain node is matched by its own pattern; only a filtered node with a forward edge is
	 * reached from the node it points to.
	 */
	boolean isPlain(Node2 node) {
		return !(node instanceof FilteredNode) || ((FilteredNode) node).findFirstForwardEdge().isEmpty();
	}

	NodePattern nodePattern(Node2 node) {
		// Throws an InternalException rather than returning null for a node that is not in the
		// map.
		if (nodePatterns.containsKey(node)) {
			return nodePatterns.get(node);
		} else {
			throw new InternalException("Unknown node description " + node);
		}
	}

	RelationshipPattern relationshipOf(Edge link) {
		if (relationships.containsKey(link)) {
			return relationships.get(link);
		} else {
			throw new InternalException("Unknown relation description " + link);
		}
	}

	Map<Edge, RelationshipPattern> relationships() {
		return relationships;
	}

	Optional<Expression> predecessor(FilteredNode node) {
		return select(cache::getPredecessor, () -> isRoot(node)
						&& endpoints.isDistinct(),
				() -> {
					// Requires the node to have a forward target; a node without one throws an
					// InternalException.
					var parent = nodePattern(node.getFirstForwardTarget().orElseThrow(InternalException::new));
					return cache.predecessorOf(parent);
				});
	}

	Optional<Expression> predecessorCount(FilteredNode node) {
		return select(cache::getPredecessorCount, () -> isRoot(node)
						&& endpoints.getEndNode().isPresent(),
				() -> {
					// The condition above already requires the end node, so this assert only
					// documents that requirement and runs only when assertions are enabled.
					assert endpoints.getEndNode().isPresent();
					var parent = nodePattern(node.getFirstForwardTarget().orElseThrow(InternalException::new));
					return cache.predecessorCountOf(parent, endpoints.getEndNode().get());
				});
	}

	Optional<Expression> predecessorIds(FilteredNode node) {
		return select(cache::getPredecessorIds, () -> isRoot(node)
						&& endpoints.getStartNode().isPresent(),
				() -> {
					assert endpoints.getStartNode().isPresent();
					var parent = nodePattern(node.getFirstForwardTarget().orElseThrow(InternalException::new));
					return cache.predecessorIdsOf(parent, endpoints.getStartNode().get());
				});
	}

	/**
	 * Needs optional endpoints and a forward edge, and the pattern for that edge must already have
	 * been built by relationship().
	 */
	Optional<Expression> relationshipFor(FilteredNode node) {
		return select(cache::getRelationship, () -> isRoot(node)
						&& endpoints.isOptional()
						&& node.findFirstForwardEdge().isPresent(),
				() -> {
					assert node.findFirstForwardEdge().isPresent();
					var pattern = relationshipOf(node.findFirstForwardEdge().get());
					return cache.relationshipOf(pattern);
				});
	}

	Optional<Expression> ifNotRoot(FilteredNode node) {
		// The pattern is looked up before the root check, so an unknown node throws even in a case
		// where the result would have been empty.
		var pattern = nodePattern(node);
		if (!isRoot(node)) {
			return Optional.of(pattern);
		} else {
			return Optional.empty();
		}
	}

	Optional<Expression> ifRoot(FilteredNode node) {
		var pattern = nodePattern(node);
		if (isRoot(node)) {
			return Optional.of(pattern);
		} else {
			return Optional.empty();
		}
	}


	/**
	 * Returns first's value when it is present; otherwise builds second only if condition holds,
	 * and returns empty if it does not. For example, for predecessor with nothing cached, a root
	 * node and distinct set, the result is predecessorOf applied to the pattern of the node's
	 * forward target.
	 */
	private Optional<Expression> select(
			Supplier<Optional<Expression>> first,
			Supplier<Boolean> condition,
			Supplier<Expression> second) {
		var o = first.get();
		if (o.isPresent()) {
			return o;
		} else if (condition.get()) {
			return Optional.of(second.get());
		} else {
			return Optional.empty();
		}
	}


	/**
	 * Skips both the cached lookup and the root condition used by predecessorCount(FilteredNode).
	 */
	Expression predecessorCount(NodePattern source, QuotedName target) {
		return cache.predecessorCountOf(source, target);
	}
}
