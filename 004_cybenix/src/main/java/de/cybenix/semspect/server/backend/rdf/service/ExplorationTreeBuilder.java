/*
 * Builds a category labeler that mirrors the backend's exploration nodes as a concept hierarchy.
 * buildGraph creates a fresh labeler, stores it in the graph field, and passes every distinct
 * subject node to buildNode. buildNode registers a concept with its identifiers, localized labels,
 * flags and object count, then recurses into child subject nodes and links each child under its
 * parent by subsumption. A concept already present is returned early, so a node reached through
 * several parents is built once but still linked under each. The no-class node becomes a shared
 * leaf category.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.core.error.DuplicateElementException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.element.Elements;
import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.service.exploration.category.CategoryLabelerFactory;
import de.cybenix.semspect.server.core.service.exploration.category.CategoryLabelerSource;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.store.exploration.analysis.tree.SubjectNode;
import de.cybenix.semspect.store.persistence.DefaultPreprocessingSteps;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ExplorationTreeBuilder implements CategoryLabelerSource {

	private final DatabaseContext backend;
	private final LocalizedMessages messages;
	private final KeyMapper keyMapper;
	/**
	 * Reassigned by every buildGraph call; it holds the labeler of the latest build.
	 */
	private CategoryLabeler graph;

	public ExplorationTreeBuilder(DatabaseContext backend, LocalizedMessages messages, KeyMapper keyMapper) {
		this.backend = backend;
		this.messages = messages;
		this.keyMapper = keyMapper;
	}

	public static ExplorationTreeBuilder create(DatabaseContext backend, LocalizedMessages messages, KeyMapper keyMapper) {
		return new ExplorationTreeBuilder(backend, messages, keyMapper);
	}

	public CategoryLabeler buildGraph() {
		this.graph = CategoryLabelerFactory.create(this.messages, Keyword.EMPTY, this.keyMapper);

		// Exploration nodes that are not SubjectNode instances are dropped.
		backend.getAllExplorationNodes()
			.stream()
			.distinct()
			.filter(SubjectNode.class::isInstance)
			.map(SubjectNode.class::cast)
			.forEach((e) -> this.buildNode(this.graph, e));

		return this.graph;
	}

	// recursive
	private Concept buildNode(CategoryLabeler graph, SubjectNode node) {
		final Concept current;
		// The no-class node maps to one leaf category under the NO_CLASS identifier. The count is
		// set before registering, so it runs again on a repeat visit, and the
		// DuplicateElementException from re-registering is swallowed so the leaf can still be
		// returned.
		if (node.firstKey().equals(DefaultPreprocessingSteps.NO_CLASS)) {
			current = ModelFactory.leafCategory().castTo(Concept.class);
			try {
				CategoryLabelerSource.setCount(graph, node.getCount());
				graph.register(current);
				graph.put(ModelFactory.identifierOf(DefaultPreprocessingSteps.NO_CLASS), current);
			} catch (DuplicateElementException ignored) {}
			return current;
		}

		current = ModelFactory.conceptOf(node.firstKey());
		// Returning before register keeps a concept from being registered twice, while the caller
		// still adds the subsumption for the extra parent.
		if (graph.findConcept(current.getIdentifier()).isPresent()) {
			return current;
		}

		graph.register(current);

		graph.put(current.getIdentifier(), current);

		// Every label key is also mapped as an identifier to the concept, so a lookup by any of
		// the node's keys finds it.
		node.getLabels().keySet().forEach((x) -> graph.put(ModelFactory.identifierOf(x), current));

		// Captions of each label key are fetched per language, turned into sets and merged into
		// the first map with CollectionUtils.mergeSets; each language's set then becomes a label.
		// A node without label keys leaves reduce empty, and orElseThrow raises ServerError.
		node.getLabels().keySet().stream()
				.map((x) -> backend.getLocalizedValues(x, backend::getCaption))
				.map((x) -> {
					final var map = new HashMap<Keyword, Set<String>>();
					x.forEach((k, v) -> { map.put(k, CollectionUtils.hashSetOf(v)); });
					return map;
				})
				.reduce((x, y) ->  { CollectionUtils.mergeSets(x, y); return x; }).orElseThrow(ServerError::new)
				.forEach((k, v) -> graph.addLabel(current, Elements.all(), k, v));

		// fallback for non localized values
		var everything = new HashSet<>(node.getLabels().keySet());
		// The unlocalized label keys are stored under Keyword.EMPTY.
		graph.addLabel(current, Elements.all(), Keyword.EMPTY, everything);

		// All three flags start false for every concept; only applyTopClassVisibility may switch
		// two of them back on.
		graph.setDistributive(current, false);
		graph.setComposition(current, false);
		graph.setExcluded(current, false);

		graph.setObjectCount(current, node.getCount());

		applyLabel(graph, node, current);

		// Children are built depth-first before this concept is linked to them; a no-class child
		// returns the shared leaf, which is then linked under this concept too.
		node.getChildren().stream()
				.filter(SubjectNode.class::isInstance)
				.map(SubjectNode.class::cast)
				.map((x) -> this.buildNode(graph, x))
				.forEach((x) -> graph.addSubsumption(x, current));

		if (this.isTopClass(current)) {
			applyTopClassVisibility(graph, current);
		}

		return current;
	}

	private void applyLabel(CategoryLabeler graph, SubjectNode node, Concept current) {
		graph.setDistributedRestriction(current, this.backend.resolveImageUrls(node.getKeys()).orElse(null));
	}

	/**
	 * Only when the top class is enabled in exploration but not shown in the tree does the root
	 * concept become distributive and excluded; otherwise its flags stay false.
	 */
	private void applyTopClassVisibility(CategoryLabeler graph, Concept current) {
		boolean showTopClassInTree = backend.getInitializationConfig().isShowTopClassInTree();
		if (backend.getInitializationConfig().isEnableTopClassInExploration() && !showTopClassInTree) {
			graph.setDistributive(current, true);
			graph.setExcluded(current, true);
		}
	}

	/**
	 * Compares the identifier's string form with the backend's root class URI exactly.
	 */
	private boolean isTopClass(Concept concept) {
		return concept.getIdentifier().asString().equals(this.backend.getRootClassUri());
	}

	private String stripQuotes(String x) {
		int last = x.lastIndexOf("\"");
		int first = x.indexOf("\"");
		return x.substring(first == -1 ? 0 : first + 1, last == -1 ? x.length() : last);
	}

	@Override
	public CategoryLabeler provide() {
		// Each call builds a new labeler and replaces the graph field.
		return this.buildGraph();
	}
}
