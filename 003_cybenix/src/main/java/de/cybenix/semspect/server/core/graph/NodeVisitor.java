/*
 * Wraps a root Node2 for walking a graph: it tests for the root and for leaves, unwraps
 * Definitions into a node or a link, hands node info and filter gathering to helper builders,
 * records visited nodes, and measures link depth recursively. The visited set lives as long as the
 * instance, so a fresh visitor starts with no node marked.
 */
package de.cybenix.semspect.server.core.graph;

import de.cybenix.semspect.server.core.exception.UnexpectedDefinitionException;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.Link;
import de.cybenix.semspect.server.core.model.node.Node2;
import de.cybenix.semspect.server.core.model.info.NodeInfo;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class NodeVisitor {
	private final Node2 root;
	/**
	 * Only markVisited adds to this set and nothing here removes entries, so a mark lasts for the
	 * visitor's lifetime.
	 */
	private final Set<Node2> visited = CollectionUtils.newSet();

	public NodeVisitor(Node2 root) {
		this.root = root;
	}

	public Node2 getRoot() {
		return root;
	}

	public boolean isRoot(Node2 node) {
		return node.equals(root);
	}

	public boolean isTerminal(Node2 node) {
		return node.isLeaf();
	}

	/**
	 * A non-terminal link short-circuits before unwrapping, so it yields false without any
	 * UnexpectedDefinitionException.
	 */
	public boolean matchesRoot(Link edge) {
		return edge.isTerminal() && isRoot(unwrapNode(edge.getDefinition()));
	}

	public Node2 unwrapNode(Definition def) {
		return def.b().orElseThrow(UnexpectedDefinitionException::new);
	}

	public Link unwrapEdge(Definition def) {
		return def.a().orElseThrow(UnexpectedDefinitionException::new);
	}

	public NodeInfo computeInfo(Node2 node) {
		return new NodeInfoBuilder(this).build(node);
	}

	public List<PropertyFilter> collectFilters(Node2 node) {
		return new FilterCollector().collect(node);
	}

	public List<Link> getOutgoing(Node2 node) {
		return node.outgoingLinks().collect(Collectors.toList());
	}

	public List<PropertyFilter> collectDependentFilters(Node2 node) {
		return new DependentFilterCollector().collect(node);
	}

	public void markVisited(Node2 node) {
		visited.add(node);
	}

	public boolean isVisited(Node2 node) {
		return visited.contains(node);
	}

	/**
	 * Takes the largest depth among the relation's outgoing links plus one. A link whose relation
	 * has no outgoing links gives 0 + 1 = 1, and one whose relation has a single such link gives
	 * 2.
	 */
	public int depth(Link link) {
		return link.getRelation().outgoingLinks().mapToInt(this::depth).max().orElse(0) + 1;
	}
}
