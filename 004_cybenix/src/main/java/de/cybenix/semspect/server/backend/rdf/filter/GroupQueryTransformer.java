/*
 * Translates a tree of group and object nodes into a store query graph. transformGroup turns the
 * root into a center GraphNode with a label edge to its resolved category IRI, plus its category,
 * property and object-set conditions, and then walks the root's relations. A group target is
 * handled by a nested transformer that shares the same QueryGraphBuilder and condition map, and an
 * object target becomes a node pinned to one IRI. Each relation becomes an edge whose direction
 * follows the link. Conditions collected per node are attached as annotation edges only after
 * buildQuery or buildPattern has run the whole traversal.
 */
package de.cybenix.semspect.server.backend.rdf.filter;

import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.semspect.server.core.error.ObjectsNotFoundException;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Link;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.selection.AtomCollection;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.filter.CategoryConstraint;
import de.cybenix.semspect.store.filter.Conjunction;
import de.cybenix.semspect.store.filter.Constraint;
import de.cybenix.semspect.store.filter.Disjunction;
import de.cybenix.semspect.store.filter.IndividualSetConstraint;
import de.cybenix.semspect.store.query.PredecessorCountCondition;
import de.cybenix.semspect.store.query.PredecessorQueryGraph;
import de.cybenix.semspect.store.query.QueryGraph;
import de.cybenix.semspect.store.query.QueryGraphBuilder;
import de.cybenix.semspect.store.query.edge.EdgeBuilder;
import de.cybenix.semspect.store.query.edge.ObjectPropertyEdge;
import de.cybenix.semspect.store.core.query.node.GraphNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.tinylog.Logger;

public class GroupQueryTransformer {
	protected final CategoryLabeler categoryLabeler;
	protected final DossierPropertyStore propertyStore;
	protected final Node2 rootNode;
	/**
	 * Set by transformGroup; it stays null until transformGroup or one of the build methods has
	 * run.
	 */
	protected GraphNode centerClass;
	/**
	 * Read by collectConjunction to drop clauses the center already satisfies, so it must be
	 * assigned before conditions are collected.
	 */
	protected String centerIri;
	/**
	 * Both this and predecessorClass are set only by forward links in transformPredecessor; with
	 * several forward links the last one processed wins, and buildPattern fails if none was
	 * forward.
	 */
	protected ObjectPropertyEdge centerPattern;
	protected GraphNode predecessorClass = null;
	protected ExplorationManager store;
	protected QueryGraphBuilder queryBuilder;
	/**
	 * Shared by reference with nested transformers, so conditions from every level of the tree
	 * land in one map keyed by graph node.
	 */
	protected final Map<GraphNode, Conjunction> conditionsByClass;

	public GroupQueryTransformer(ExplorationManager store, CategoryLabeler categoryLabeler, DossierPropertyStore propertyStore, Node2 rootNode) {
		this.store = store;
		this.categoryLabeler = categoryLabeler;
		this.propertyStore = propertyStore;
		this.rootNode = rootNode;
		queryBuilder = new QueryGraphBuilder();
		conditionsByClass = new HashMap<>();
	}

	/**
	 * Used for nested groups: passing the parent's builder and condition map makes the nested
	 * group's nodes and edges part of the same query.
	 */
	protected GroupQueryTransformer(ExplorationManager store, CategoryLabeler categoryLabeler,
									DossierPropertyStore propertyStore, Node2 rootNode,
									QueryGraphBuilder builder, Map<GraphNode, Conjunction> conditions) {
		this.store = store;
		this.categoryLabeler = categoryLabeler;
		this.propertyStore = propertyStore;
		this.rootNode = rootNode;
		queryBuilder = builder;
		conditionsByClass = conditions;
	}

	// Entry point for query construction. Public to external classes.
	public QueryGraph buildQuery() {
		// Uses the other transformX() methods to assign the CNF attributes.
		transformGroup();
		// Must follow transformGroup, which is what assigns centerClass.
		queryBuilder.withCenter(centerClass);
		conditionsByClass
				// Only add annotation edges to classes with at least one condition.
				.forEach((clazz, cond) -> queryBuilder.addAnnotationEdge(clazz, cond));
		return queryBuilder.buildQueryGraph();
	}

	public PredecessorQueryGraph buildPattern() {
		transformGroup();
		// predecessorClass is only set when some relation of the root is a forward link.
		if (predecessorClass == null) {
			throw new IllegalStateException("No predecessor has been defined in the given query tree.");
		}
		queryBuilder.withCenterAndPredecessor(centerClass, predecessorClass, centerPattern);
		conditionsByClass
				// Only add annotation edges to classes with at least one condition.
				.forEach((clazz, cond) -> queryBuilder.addAnnotationEdge(clazz, cond));
		return queryBuilder.buildPredecessorGraph();
	}

	protected GraphNode transformGroup() {
		// The center IRI is resolved before conditions are collected because collectConjunction
		// compares atoms against it.
		centerIri = resolveNodeName(rootNode);
		Logger.debug("Transforming group description to center." + String.format("Center Class IRI: %s", centerIri));

		var conjunction = collectGroupConditions();
		this.centerClass = new GraphNode();
		queryBuilder.addLabelEdge(this.centerClass, centerIri);
		// An empty conjunction is not registered, so the center gets no map entry and hence no
		// annotation edge.
		if (!conjunction.getConstraints().isEmpty()) {
			addConditions(this.centerClass, conjunction);
		}
		Logger.debug("Transforming predecessors...");
		// Each relation adds one edge condition; nested groups recurse through the same builder
		// and map.
		rootNode.getRelations().forEach(this::transformPredecessor);
		return this.centerClass;
	}

	protected Conjunction collectGroupConditions() {
		List<Constraint> constraints = new ArrayList<>();
		// Only a node-type root contributes conditions; any other root yields an empty
		// conjunction.
		if (rootNode.isNodeType()) {
			var root = (FilteredNode) rootNode;
			Conjunction nodePropertyConditions = transformClassNode(root.getNodeType());
			constraints.addAll(nodePropertyConditions.getConstraints());
			var filter = root.getPropertyFilter();
			// Add the conditions from the property filter, then the selected objects as a set constraint.
			new FilterTranslator(propertyStore)
					.translate(filter)
					.ifPresent(conjunction -> constraints.addAll(conjunction.getConstraints()));
			var semspectObjectsSelection = root.getFetchStrategy();
			// With selected objects, the group is restricted to exactly those IRIs through a
			// one-element disjunction, e.g. objects a and b give the set {a, b}.
			if (!root.getFetchStrategy().isEmpty()) {
				Set<String> garbageBagEntries = semspectObjectsSelection.getSemspectObjectSelection()
						.stream().map(Identifier::asString).collect(Collectors.toSet());
				constraints.add(new Disjunction(new IndividualSetConstraint(garbageBagEntries, false)));
			}
		}
		return new Conjunction(constraints);
	}

	protected Conjunction transformClassNode(Selection classNode) {
		// The positive clauses of the class selection come first; each excluded concept is then
		// added as its own negated single-atom clause, using only the first id the labeler
		// returns.
		List<Constraint> constraints = collectConjunction(classNode.conjunction())
				.getConstraints();
		classNode.exclusion().atoms()
				.stream().map(con -> new CategoryConstraint(
				// Negate the filters.
				categoryLabeler.getConceptIds(con).first().asString(), true))
				.forEach(con -> constraints.add(new Disjunction(con)));
		return new Conjunction(constraints);
	}

	protected Conjunction collectConjunction(de.cybenix.semspect.server.core.model.selection.Conjunction conjunction) {
		var result = new Conjunction();
		disjunctions:
		for (var disjunction : conjunction.getConjunction().clauses()) {
			var atoms = new ArrayList<Constraint>(disjunction.asCollection().size());
			for (Concept conceptId : disjunction.asCollection()) {
				var iri = categoryLabeler.getConceptIds(conceptId).first()
						.asString();
				if (iri.equals(centerIri)) {
					// A disjunction containing the center atom is already satisfied by the center.
					continue disjunctions;
				}
				atoms.add(new CategoryConstraint(iri, false));
			}
			// Everything cancelled out, we wouldn't add an empty disjunction.
			if (!atoms.isEmpty()) {
				result.addDisjunction(new Disjunction(atoms));
			}
		}
		return result;
	}

	protected void transformPredecessor(Edge link) {
		var target = link.getTarget();
		var predicateIri = FilterConverters.predicateIri(link.getRelation());

		GraphNode predecessorNode;
		// A group target is transformed by a nested transformer rooted at the target, while a Link
		// target becomes a single pinned object node.
		if (target.isNodeType()) {
			predecessorNode = new GroupQueryTransformer(store, categoryLabeler, propertyStore, target,
					queryBuilder, conditionsByClass).transformGroup();
		} else if (target.isRelation()) {
			predecessorNode = transformObjectNode((Link) target);
		} else {
			throw new IllegalArgumentException("Is neither group nor object node.");
		}

		// RIGHT_OBJECT and LEFT_OBJECT filters are transformed separately.
		Conjunction linkCondition = selectConditions(link.getPropertyFilter(), ConnectionDossierPropertyId.Target.RELATION)
				.orElse(null);

		EdgeBuilder builder;
		// INCOMING runs from center to predecessor, OUTGOING from predecessor to center, and
		// BIDIRECTIONAL is built like OUTGOING with the negation flag set.
		switch (link.getDirection()) {
			case INCOMING -> builder = new EdgeBuilder(centerClass, predicateIri, predecessorNode);
			case OUTGOING -> builder = new EdgeBuilder(predecessorNode, predicateIri, centerClass);
			case BIDIRECTIONAL -> builder = new EdgeBuilder(predecessorNode, predicateIri, centerClass).withNegation(true);
			default -> throw new IncompatibleClassChangeError();
		}
		// Add conditions on the aggregated objects to the aggregation itself.
		builder.withAggregation(linkCondition);
		// Add conditions on the right object to the center class conditions and vice versa.
		selectConditions(link.getPropertyFilter(), ConnectionDossierPropertyId.Target.RIGHT_OBJECT)
				.ifPresent(condition -> condition.getConstraints()
						.forEach(cons -> addCondition(centerClass, cons)));
		selectConditions(link.getPropertyFilter(), ConnectionDossierPropertyId.Target.LEFT_OBJECT)
				.ifPresent(condition -> condition.getConstraints()
						.forEach(cons -> addCondition(predecessorNode, cons)));
		// Count conditions come from this group's own property filter, not the link's, so every
		// edge built for this group gets the same set; a Link root contributes none.
		var countConditions = getCountConditions(rootNode);
		for (PredecessorCountCondition filter : countConditions) {
			builder.addConstraint(filter);
		}
		var finalBuild = builder.build();
		// Only forward links define the center pattern used by buildPattern; every edge is added
		// as a condition whatever its direction.
		if (link.isForward()) {
			centerPattern = finalBuild;
			predecessorClass = predecessorNode;
		}
		queryBuilder.addCondition(finalBuild);
	}

	/**
	 * Reads the nested part of a group's property filter as predecessor count conditions; nodes
	 * that are not groups have none.
	 */
	private List<PredecessorCountCondition> getCountConditions(Node2 node) {
		if (!node.isNodeType()) {
			return Collections.emptyList();
		}
		var filteredNode = (FilteredNode) node;
		var translator = new PropertyFilterTranslator(propertyStore);
		return translator.translateNested(filteredNode.getPropertyFilter());
	}

	/**
	 * A fresh translator restricted to one connection target picks out the matching part of the
	 * link's property filter.
	 */
	private Optional<Conjunction> selectConditions(PropertyFilter connectionFilter, ConnectionDossierPropertyId.Target target) {
		return new ConnectionFilterTranslator(propertyStore, target).translate(connectionFilter);
	}

	protected GraphNode transformObjectNode(Link link) {
		// The identifier corresponds to an IRI.
		var objectIri = link.getTargetNode().asString();
		// The category is necessary to add a label edge. We also add a filter
		// for the exact object.
		var objectCategoryIri = resolveNodeName(link);
		// The node carries both its category and the exact IRI, so it matches only that object
		// within its category.
		var objectCategoryConstraint = new CategoryConstraint(objectCategoryIri, false);
		var iriSetConstraint = new IndividualSetConstraint(Set.of(objectIri), false);
		var objectConditions = new Conjunction(iriSetConstraint, objectCategoryConstraint);
		var graphNode = new GraphNode();
		queryBuilder.addLabelEdge(graphNode, objectCategoryIri);
		addConditions(graphNode, objectConditions);
		return graphNode;
	}

	/**
	 * Merges into the node's existing conjunction, so repeated calls for the same node accumulate
	 * constraints rather than replacing them.
	 */
	private void addConditions(GraphNode node, Conjunction conditions) {
		// This returns the previously assigned value or our new mapping, whichever is in the map.
		var lookupConjunction = conditionsByClass
				.computeIfAbsent(node, g -> new Conjunction());
		conditions.getConstraints().forEach(lookupConjunction::addConstraint);
	}

	/**
	 * Single-constraint form of addConditions, used for the RIGHT_OBJECT and LEFT_OBJECT parts of
	 * link filters.
	 */
	private void addCondition(GraphNode node, Constraint constraint) {
		conditionsByClass.computeIfAbsent(node, g -> new Conjunction()).addConstraint(constraint);
	}

	/**
	 * Without concept atoms, the category is derived from the selected objects. A Category2
	 * candidate is replaced by the decoded first id of its category's class node, and that lookup
	 * throws if the node holds no ids.
	 */
	protected String resolveNodeName(Node2 node) {
		if (node instanceof FilteredNode filteredNode) {
			var conjunction = filteredNode.getNodeType().conjunction();
			// A group with no concept atoms is named after the classes its selected objects share.
			if (conjunction.atoms().isEmpty()) {
				var individualSet = filteredNode.getFetchStrategy().getSemspectObjectSelection()
						.stream().map(Identifier::asString).collect(Collectors.toSet());
				return resolveSubjectIri(individualSet);
			}
			// Otherwise the most specific single-atom concept is taken as the name.
			var candidate = findCenterCandidate(conjunction);
			var iri = categoryLabeler.getConceptIds(candidate).first().asString();
			if (candidate instanceof Category2) {
				var bitSet = store.getCategory(iri).getClassNode().getIds();
				long id = bitSet.iterator().next();
				iri = store.getDictionary().getObjectString(id).toString();
			}
			return iri;
		} else if (node instanceof Link link) {
			// A Link is named after the classes of its single target object.
			return resolveSubjectIri(Set.of(link.getTargetNode().asString()));
		} else {
			throw new IllegalStateException("Class not supported: " + node.getClass());
		}
	}

	/**
	 * Considers only clauses with exactly one atom, which every member must satisfy, and returns
	 * the concept whose hierarchy node is smallest; concepts unknown to the hierarchy rank last.
	 * Example: clauses (A), (B or C), (D) with node sizes 50 for A and 7 for D give D. With no
	 * single-atom clause it throws NoSuchElementException.
	 */
	private Concept findCenterCandidate(de.cybenix.semspect.server.core.model.selection.Conjunction conjunction) {
		var hierarchy = store.getClassHierarchy();
		return conjunction.getConjunction().clauses()
				.stream()
				.filter(d -> d.size() == 1)
				.flatMap(AtomCollection::streamConcepts)
				.min(Comparator.comparing(c -> {
					var node = hierarchy.getNodeByName(categoryLabeler.getConceptIds(c).first().asString(), store.getDictionary());
					if (node == null) {
						return Integer.MAX_VALUE;
					} else {
						return node.size();
					}
				}))
				.orElseThrow();
	}

	/**
	 * Maps each IRI to its subject id, looks up that object's class set, expands it through the
	 * class hierarchy and intersects all expanded sets; the shared class with the smallest
	 * hierarchy node is returned as an IRI.
	 */
	private String resolveSubjectIri(Set<String> iriSet) {
		var hierarchy = store.getClassHierarchy();
		var classIndex = store.getStore().getClassRepresentativeIndex();
		var classSets = iriSet.stream()
				.map(s -> store.getDictionary().getId(s, TripleRole.SUBJECT))
				.map(classIndex::getClassSet)
				.map(hierarchy::expandClasses)
				.toList()
				.iterator();
		// An empty IRI set makes this next() throw NoSuchElementException; otherwise the first set
		// is narrowed in place by the rest.
		var intersection = classSets.next();
		while (classSets.hasNext()) {
			intersection.retainAll(classSets.next());
		}
		// Example: shared classes X of size 120 and Y of size 15 give Y.
		var id = intersection.stream()
				.map(i -> Pair.of(i, hierarchy.getNodeById(i).size()))
				.sorted(Comparator.comparingInt(Pair::getValue))
				.map(Pair::getKey)
				.findFirst();
		if (id.isPresent()) {
			return store.getDictionary().getObjectString(id.get()).toString();
		}
		// Distinguish between the case where no objects exist and that where no categories are there.
		if (iriSet.stream()
				.map(s -> store.getDictionary().getId(s, TripleRole.SUBJECT))
				.noneMatch(i -> i != -1L)) {
			throw new ObjectsNotFoundException(iriSet);
		}
		throw new NoSuchElementException();
	}
}
