/*
 * Collects the nodes of a query. pair and define create nodes and register them in the node set,
 * link attaches a link to a definition, and setRoot chooses the root. The define overloads fill in
 * defaults step by step (default mode, empty property filter, a fresh insertion-ordered link set)
 * until the full overload builds the DefinitionImpl. build hands the builder itself to QueryImpl,
 * so everything should be added before build.
 */
package de.cybenix.semspect.server.core.model.node;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.term.Selector;
import de.cybenix.semspect.server.core.model.mode.Mode;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

public class DossierBuilder {
	/**
	 * Every node created by pair and define is added here; link does not add any node.
	 */
	final Set<Node> nodes = CollectionUtils.newSet();
	/**
	 * Null until setRoot is called.
	 */
	Node root;

	/**
	 * The pair's id is its source, so findNode matches it by source.
	 */
	public TerminalNode pair(Identifier source, Identifier target) {
		PairNode pair = new PairNode(source, target);
		nodes.add(pair);
		return pair;
	}

	public DefinitionImpl define(String id, Selector selector, boolean dossier) {
		return define(ModelFactory.identifierOf(id), selector, dossier);
	}

	public DefinitionImpl define(Identifier id, Selector selector,
			boolean dossier) {
		return define(id, selector, Mode.DEFAULT, dossier);
	}

	public DefinitionImpl define(Identifier id, Selector selector, Mode mode,
			boolean dossier) {
		return define(id, selector, mode, PropertyFilter.EMPTY, dossier);
	}

	public DefinitionImpl define(Identifier id, Selector selector, Mode mode,
			PropertyFilter filter, boolean dossier) {
		// A LinkedHashSet keeps links in the order link adds them and is modifiable, so addLink
		// works.
		DefinitionImpl node = new DefinitionImpl(
				id,
				selector,
				mode,
				filter,
				new LinkedHashSet<>(),
				dossier
		);
		nodes.add(node);

		return node;
	}

	/**
	 * A linear scan over all nodes. When several share the id, whichever one the set's iteration
	 * reaches first is returned.
	 */
	public Optional<Node> findNode(Identifier id) {
		return nodes.stream()
				.filter(node -> node.getId().equals(id))
				.findFirst();
	}

	/**
	 * A convenience overload with an empty property filter.
	 */
	public Link link(Node root, TopRelation graph, DefinitionImpl definition,
			Direction direction, boolean terminal, boolean optional) {
		return link(
				root,
				graph,
				definition,
				direction,
				terminal,
				optional,
				PropertyFilter.EMPTY
		);
	}

	/**
	 * The link is stored on the given definition, not on root; root becomes the link's relation.
	 * Node.children of that definition therefore yields root.
	 */
	public Link link(Node root, TopRelation graph, DefinitionImpl definition,
			Direction direction, boolean terminal, boolean optional,
			PropertyFilter filter) {
		LinkImpl link = new LinkImpl(
				graph,
				root,
				definition,
				direction,
				terminal,
				optional,
				filter
		);
		definition.addLink(link);
		return link;
	}

	public void setRoot(Node root) {
		this.root = root;
	}

	/**
	 * Each call creates a new QueryImpl over this same builder.
	 */
	public Query build() {
		return new QueryImpl(this);
	}
}
